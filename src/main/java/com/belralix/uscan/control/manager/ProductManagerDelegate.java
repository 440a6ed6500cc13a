package com.belralix.uscan.control.manager;

/**
 * Hears the ProductManager: the catalogue was refreshed, or a purchase attempt ended.
 */
public interface ProductManagerDelegate {

	void productsUpdated();

	void productPurchaseAttemptComplete(boolean succeeded);
}
