package com.belralix.uscan.control.webclient.entity;

/**
 * A user of the service, known by id.
 */
public class User {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
