package com.belralix.uscan.control.webclient.entity;

/**
 * The products the service holds for a user.
 */
public class ProductList {
	private Product[] products;

	public Product[] getProducts() {
		return products;
	}
}
