package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Google Play in-app billing helper (members as the app calls them, shortened).
 * Setup succeeds, the inventory holds the purchases paid so far (none), and a purchase comes back
 * unpaid. Only a test may make purchases paid, by setting sPaid from test code. Results arrive
 * later on the main looper, as the store's do.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** Whether the store takes payment. Set by tests only. */
	static boolean sPaid = false;

	/** The purchases the store has been paid for, in the order made. */
	static final List<Purchase> sOwned = new ArrayList<Purchase>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** enableDebugLogging */
	public void a(boolean enable) {
	}

	/** enableDebugLogging with the SDK's own log */
	public void b(boolean enable) {
	}

	/** startSetup */
	public void a(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/** dispose */
	public void a() {
	}

	/** queryInventoryAsync */
	public void a(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (sOwned) {
			inventory = new Inventory(sOwned);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** launchPurchaseFlow */
	public void a(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!sPaid) {
					listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
					return;
				}
				Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), sku, extraData);
				synchronized (sOwned) {
					sOwned.add(purchase);
				}
				listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
		});
	}

	/** handleActivityResult: the stand-in shows no purchase screen, so no result is its own. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

}
