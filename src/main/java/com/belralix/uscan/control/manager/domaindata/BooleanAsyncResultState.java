package com.belralix.uscan.control.manager.domaindata;

/**
 * A result state and its data, written on a background task and read on the UI thread.
 */
public class BooleanAsyncResultState<U> {

	protected volatile U mData;
	private volatile Boolean mResultState = Boolean.FALSE;

	public U getData() {
		return mData;
	}

	public Boolean getResultState() {
		return mResultState;
	}

	public void setResultState(boolean resultState) {
		mResultState = Boolean.valueOf(resultState);
	}
}
