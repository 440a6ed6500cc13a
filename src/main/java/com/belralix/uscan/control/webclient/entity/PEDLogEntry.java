/*
 * Four device strings that are set but never read here. Any setter not called leaves its field
 * null.
 */
package com.belralix.uscan.control.webclient.entity;

/**
 * The phone the app runs on, logged at start.
 */
public class PEDLogEntry {
	private String deviceID;
	private String deviceName;
	private String osVersion;
	private String softwareVersion;

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
}
