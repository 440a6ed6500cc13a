package com.belralix.uscan.model;

/**
 * A product of the product manifest: its service and Google ids, and for upgrades the purchase
 * number and the product it upgrades.
 */
public class ProductDescription {

	private String productID;
	private String googleID;
	private int purchaseNumber;
	private String upgradeId;
	private String cost;

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getGoogleID() {
		return googleID;
	}

	public void setGoogleID(String googleID) {
		this.googleID = googleID;
	}

	public void setPurchaseNumber(int purchaseNumber) {
		this.purchaseNumber = purchaseNumber;
	}

	public void setUpgradeId(String upgradeId) {
		this.upgradeId = upgradeId;
	}

	/**
	 * @return the display price, such as "$4.99"
	 */
	public String getCost() {
		return cost;
	}
}
