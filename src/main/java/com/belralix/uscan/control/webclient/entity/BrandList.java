package com.belralix.uscan.control.webclient.entity;

/**
 * The VCI brands the service offers for rebranding.
 */
public class BrandList {
	private VCIBrand[] brands;

	public VCIBrand[] getBrands() {
		return brands;
	}
}
