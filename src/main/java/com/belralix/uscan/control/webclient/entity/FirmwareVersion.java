package com.belralix.uscan.control.webclient.entity;

/**
 * A firmware version, and whether the service advises updating to it.
 */
public class FirmwareVersion {
	private String version;
	private boolean shouldUpdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean getShouldUpdate() {
		return shouldUpdate;
	}
}
