/*
 * The service's token reply. It has no setter, so only reflection, as Gson uses, fills it.
 */
package com.belralix.uscan.control.webclient.entity;

public class AuthenticationToken {

	private String token;

	public String getToken() {
		return token;
	}
}
