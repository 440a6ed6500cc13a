package com.belralix.uscan.control.webclient.entity;

/**
 * A serial number the service allotted.
 */
public class VCISerialNumber {
	private String serialNumber;

	public String getSerialNumber() {
		return serialNumber;
	}
}
