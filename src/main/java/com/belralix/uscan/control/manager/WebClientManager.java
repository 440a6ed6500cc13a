package com.belralix.uscan.control.manager;

import android.content.Context;

import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;

/**
 * The app's web client: the service operation manager that reads its manifest, token and operation
 * map from the ServiceOperationInfoCache.
 */
public class WebClientManager extends ServiceOperationManagerBase {

	private static WebClientManager singletonManager;

	public static synchronized WebClientManager getManager(Context context) {
		if (singletonManager == null) {
			// The application context is held because this singleton lives for the whole process.
			singletonManager = new WebClientManager(context.getApplicationContext());
			// The cache reads the manager's context and Gson, so it is initialized once the manager
			// is whole.
			ServiceOperationInfoCache.getCache().initialize(singletonManager);
		}
		return singletonManager;
	}

	private WebClientManager(Context context) {
		super(context, ServiceOperationInfoCache.getCache());
	}
}
