package com.belralix.uscan.control.webclient;

import android.content.Context;

/**
 * Runs web service operations and tells the delegates registered for an operation about its
 * results.
 */
public interface ServiceOperationManager {

	/**
	 * Told about each execution of its operation twice: with true on the worker thread, then with
	 * false on the UI thread.
	 */
	public static interface ServiceOperationManagerDelegate {
		int getServiceOperationId();
		void notify(ServiceOperationResult<?> results, boolean flag);
		void notify(ServiceOperationAdapter<?, ?> adapter, boolean flag);
	}

	ServiceOperationFactory getFactory();
	Context getContext();
	boolean hasNetworkConnectivity();
	void notifyDelegates(ServiceOperationAdapter<?, ?> adapter, boolean isIndicatedComplete);
	EntityBootstrapper getEntityBootstrapper();
	void registerDelegate(ServiceOperationManagerDelegate delegate);
}
