package com.android.vending.billing.util;

/**
 * Stand-in for the Google Play in-app billing helper's Purchase (members as the app calls them,
 * shortened): one paid order.
 */
public class Purchase {

	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;

	Purchase(String orderId, String sku, String developerPayload) {
		mOrderId = orderId;
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	/** getOrderId */
	public String b() {
		return mOrderId;
	}

	/** getSku */
	public String c() {
		return mSku;
	}

	/** getDeveloperPayload */
	public String e() {
		return mDeveloperPayload;
	}
}
