package com.belralix.uscan.model;

import android.content.Context;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.ProductStore;
import com.belralix.uscan.control.webclient.entity.Product;
import com.belralix.uscan.control.webclient.entity.ProductList;
import com.belralix.uscan.util.ProductWorkflowUtils;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The products the user owns and the licences they grant. Purchases are kept in the products table,
 * so every instance answers alike; a category that needs a purchase is open only through a purchase
 * the store reported, and white-listed VCIs open the powertrain features.
 */
public class ProductCatalog {

	private Context context;
	private ProductManifest productManifest;
	private ProductStore productStore;
	private DeviceStore deviceStore;

	/**
	 * The store's purchases at the last successful query; null until one succeeded.
	 */
	private Inventory googlePlayInventory;

	/**
	 * The user's products as the service holds them; null until fetched or when the fetch failed.
	 */
	private ProductList servicesProductList;

	public ProductCatalog(Context context) {
		this.context = context.getApplicationContext();
		productManifest = new ProductManifest();
		productManifest.populateManifestFromContext(this.context);
		productStore = ProductStore.getProductStore(this.context);
		deviceStore = DeviceStore.getDeviceStore(this.context);
	}

	public ProductManifest getProductManifest() {
		return productManifest;
	}

	/**
	 * Keeps the store's purchases and records each one not recorded yet, such as those made before
	 * a reinstall.
	 */
	public synchronized void setGooglePlayInventory(Inventory inventory) {
		googlePlayInventory = inventory;

		for (Purchase purchase : inventory.getAllPurchases()) {
			if (!isTransactionRecorded(purchase.b())) {
				addPurchasedProduct(purchase);
			}
		}
	}

	public synchronized void setServicesProductList(ProductList productList) {
		servicesProductList = productList;
	}

	public boolean hasProductBeenPurchased(String googleId) {
		for (ProductRecord record : getPurchasedProducts()) {
			if (record.getGoogleID() != null && record.getGoogleID().equalsIgnoreCase(googleId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records a store purchase from its developer payload.
	 *
	 * @return the record, or null when the payload names no product or it cannot be stored.
	 */
	public ProductRecord addPurchasedProduct(Purchase purchase) {
		ProductRecord record = ProductWorkflowUtils.buildRecordFromGooglePurchase(purchase);

		if (record.getProductID() == null || !productStore.createProduct(record)) {
			return null;
		}
		return record;
	}

	/**
	 * @return the store purchases the service does not hold yet; all of them while its list is
	 *         unknown.
	 */
	public synchronized List<ProductRecord> getUnreportedProducts() {
		List<ProductRecord> unreported = new ArrayList<ProductRecord>();

		for (ProductRecord record : getStorePurchases()) {
			if (!isHeldByService(record)) {
				unreported.add(record);
			}
		}
		return unreported;
	}

	/**
	 * @return the order ids of the purchases the store reported.
	 */
	public synchronized List<String> getAllPurchasedTransactionIds() {
		List<String> transactionIds = new ArrayList<String>();

		if (googlePlayInventory != null) {
			for (Purchase purchase : googlePlayInventory.getAllPurchases()) {
				if (!transactionIds.contains(purchase.b())) {
					transactionIds.add(purchase.b());
				}
			}
		}
		return transactionIds;
	}

	/**
	 * @return the recorded store purchases that the store no longer reports, as after a refund.
	 *         None while the store has not been asked.
	 */
	public synchronized List<ProductRecord> getRefundedOrMissingProducts() {
		List<ProductRecord> refunded = new ArrayList<ProductRecord>();

		if (googlePlayInventory != null) {
			List<String> transactionIds = getAllPurchasedTransactionIds();
			for (ProductRecord record : getStorePurchases()) {
				if (!transactionIds.contains(record.getTransactionID())) {
					refunded.add(record);
				}
			}
		}
		return refunded;
	}

	public void removePurchasedProducts(List<ProductRecord> products) {
		for (ProductRecord record : products) {
			productStore.deleteProduct(record);
		}
	}

	public boolean isDeviceWhiteListed(UScanDevice device) {
		if (device == null || device.serialNum == null) {
			return false;
		}

		for (WhiteListSerialNumber serialNumber : deviceStore.getAllWhiteListedSerialNumbers()) {
			if (device.serialNum.equalsIgnoreCase(serialNumber.getSerialNumber())) {
				return true;
			}
		}
		return false;
	}

	public boolean isCurrentActiveDeviceWhiteListed() {
		return isDeviceWhiteListed(ConnectionManager.getManager(context).getActiveDevice());
	}

	public boolean doesUserOwnAnyOfCategory(int categoryCode) {
		for (ProductRecord record : getPurchasedProducts()) {
			if (isInCategory(record, categoryCode)) {
				return true;
			}
		}
		return false;
	}

	public boolean doesVehicleHaveCategoryAccess(int permanentVehicleId, int categoryCode) {
		for (ProductRecord record : getPurchasedProducts()) {
			if (isInCategory(record, categoryCode)
					&& (ProductWorkflowUtils.ALL_VEHICLE_PURCHASE_ID.equalsIgnoreCase(record.getVehicleID())
							|| record.containsMatchingVehicleID(permanentVehicleId))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Grants the powertrain category to every vehicle when the app's licence makes it a base
	 * feature. It is recorded without a store transaction, so the store's refunds never touch it.
	 */
	public void purchasePowerTrain() {
		if (AppConstants.PRODUCT_LICENSE.LICENSE_POWERTRAIN.getLicense() != AppConstants.LICENSE.BASE_FEATURE
				|| doesUserOwnAnyOfCategory(ProductCategory.CATEGORY_MANUFACTURER)) {
			return;
		}

		ProductCategory powerTrain = productManifest.getCategoryByCode(ProductCategory.CATEGORY_MANUFACTURER);
		if (powerTrain == null || powerTrain.getAllProduct() == null) {
			return;
		}

		ProductRecord record = new ProductRecord();
		record.setProductID(powerTrain.getAllProduct().getProductID());
		record.setGoogleID(powerTrain.getAllProduct().getGoogleID());
		record.setVehicleID(ProductWorkflowUtils.ALL_VEHICLE_PURCHASE_ID);
		record.setPrice(ProductWorkflowUtils.INVALID_PRICE);
		record.setPurchaseDate(ProductWorkflowUtils.getDateInProductFormat(new Date()));
		productStore.createProduct(record);
	}

	private List<ProductRecord> getPurchasedProducts() {
		List<ProductRecord> products = productStore.getAllProducts();
		return products != null ? products : new ArrayList<ProductRecord>();
	}

	/**
	 * @return the recorded purchases that came from the store, that is, those with an order id.
	 */
	private List<ProductRecord> getStorePurchases() {
		List<ProductRecord> storePurchases = new ArrayList<ProductRecord>();
		for (ProductRecord record : getPurchasedProducts()) {
			if (record.getTransactionID() != null) {
				storePurchases.add(record);
			}
		}
		return storePurchases;
	}

	private boolean isTransactionRecorded(String transactionId) {
		for (ProductRecord record : getStorePurchases()) {
			if (record.getTransactionID().equals(transactionId)) {
				return true;
			}
		}
		return false;
	}

	private boolean isHeldByService(ProductRecord record) {
		if (servicesProductList == null || servicesProductList.getProducts() == null) {
			return false;
		}
		for (Product product : servicesProductList.getProducts()) {
			if (record.getProductID().equals(product.getProductID())
					&& record.getVehicleID() != null && record.getVehicleID().equals(product.getVehicleID())) {
				return true;
			}
		}
		return false;
	}

	private boolean isInCategory(ProductRecord record, int categoryCode) {
		ProductCategory category = productManifest.getCategoryByCode(categoryCode);
		return category != null && record.getGoogleID() != null
				&& category.getProductDescriptionFromId(record.getGoogleID()) != null;
	}
}
