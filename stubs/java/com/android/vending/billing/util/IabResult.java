package com.android.vending.billing.util;

/**
 * Stand-in for the Google Play in-app billing helper's IabResult (members as the app calls them,
 * shortened): the response code of a billing call and its message.
 */
public class IabResult {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private final int mResponse;
	private final String mMessage;

	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/** isSuccess */
	public boolean b() {
		return mResponse == BILLING_RESPONSE_RESULT_OK;
	}

	/** isFailure */
	public boolean c() {
		return !b();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
