/*
 * Holds what one execute call needs. All three values are set only by the constructor and never
 * change afterwards.
 */
package com.belralix.uscan.control.webclient;

import android.content.Context;

/**
 * The operation id, context and parameters of one requested execution.
 */
public class ServiceOperationParameters<T> {

	private int mServiceOperationId;
	private Context mContext;
	private T mParameters;

	public ServiceOperationParameters(int serviceOperationId, Context context, T parameters) {
		mServiceOperationId = serviceOperationId;
		mContext = context;
		mParameters = parameters;
	}

	public int getServiceOperationId() {
		return mServiceOperationId;
	}

	public Context getContext() {
		return mContext;
	}

	public T getParameters() {
		return mParameters;
	}

	@Override
	public String toString() {
		// Relies on the parameters' own toString. For example, id 5 with no parameters prints
		// "Operation 5: null".
		return "Operation " + mServiceOperationId + ": " + mParameters;
	}
}
