package com.belralix.uscan.control.webclient.entity;

/**
 * A VCI seen by the app: brand in hex, firmware "major.minor" and serial.
 */
public class VCILogEntry {
	private String brand;
	private String firmwareVersion;
	private String serialNumber;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
