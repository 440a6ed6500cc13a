package com.belralix.uscan.control.webclient.entity;

/**
 * The brand a new serial number is asked for.
 */
public class VCIBrandSelection {
	private int byteOffset;

	public void setByteOffset(int byteOffset) {
		this.byteOffset = byteOffset;
	}
}
