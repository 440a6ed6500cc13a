package com.belralix.uscan.control.webclient.entity;

/**
 * The serial numbers of the white-listed VCIs.
 */
public class WhiteListResponse {

	private String[] whiteListedVCIs;

	public String[] getWhiteListedVCIs() {
		return whiteListedVCIs;
	}
}
