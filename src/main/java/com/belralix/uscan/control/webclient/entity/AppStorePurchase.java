/*
 * A bean filled through setters to describe one purchase. Only price and price locale have
 * getters, so those are the only fields code can read back. Any setter left uncalled leaves its
 * field null, or 0 for the brand byte.
 */
package com.belralix.uscan.control.webclient.entity;

/**
 * A purchase or refund reported to the service. Refunds carry a price prefixed with "-".
 */
public class AppStorePurchase {
	private String userID;
	private String productID;
	private String transactionID;
	private String transactionData;
	/**
	 * The price is kept as text, so a refund's "-" is part of the string: "1.99" is stored as
	 * "-1.99".
	 */
	private String price;
	private String priceLocale;
	private String store;
	private String vehicleID;
	/**
	 * This is a String rather than a Date, so the Gson date pattern does not apply to it. Whatever
	 * text is set is sent as it is.
	 */
	private String purchasedAt;
	private String vciSerial;
	/**
	 * A primitive int, so when unset it holds 0 instead of being absent.
	 */
	private int vciBrandByteOffset;
	private String vehicleName;

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public void setTransactionData(String transactionData) {
		this.transactionData = transactionData;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceLocale() {
		return priceLocale;
	}

	public void setPriceLocale(String priceLocale) {
		this.priceLocale = priceLocale;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public void setVehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}

	public void setPurchasedAt(String purchasedAt) {
		this.purchasedAt = purchasedAt;
	}

	public void setVCISerial(String vciSerial) {
		this.vciSerial = vciSerial;
	}

	public void setVCIBrandByteOffset(int vciBrandByteOffset) {
		this.vciBrandByteOffset = vciBrandByteOffset;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}
}
