package com.belralix.uscan.control.webclient.entity;

/**
 * A brand a VCI may carry: its name and the byte written to the VCI for it.
 */
public class VCIBrand {
	private String name;
	private int byteOffset;

	public String getName() {
		return name;
	}

	public int getByteOffset() {
		return byteOffset;
	}
}
