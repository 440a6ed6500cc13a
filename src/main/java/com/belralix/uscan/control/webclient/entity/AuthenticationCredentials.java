/*
 * A request bean with three fields that can only be set. Nothing here reads them back, and any
 * field left unset stays null.
 */
package com.belralix.uscan.control.webclient.entity;

public class AuthenticationCredentials {

	private String applicationId;
	private String deviceId;
	private String privateKey;

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
}
