package com.belralix.uscan.control.manager.product;

import android.content.Context;

import com.belralix.uscan.model.ProductCatalog;

/**
 * Initializes the product catalog: the Play inventory, the user's id and the service's purchases,
 * with refunds reported, as the purchase sync does.
 */
public class InitializeCatalogWorkflow extends SyncPurchasesWorkflow {

	public InitializeCatalogWorkflow(Context applicationContext, ProductCatalog productCatalog) {
		super(applicationContext, productCatalog);
	}
}
