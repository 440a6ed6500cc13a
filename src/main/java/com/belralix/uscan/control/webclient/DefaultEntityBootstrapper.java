package com.belralix.uscan.control.webclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The entity bootstrapper the app names in its resources: dates travel with their zone offset, so
 * a stored registration reads back as written.
 */
public class DefaultEntityBootstrapper implements EntityBootstrapper {

	private Gson mGson;

	@Override
	public void initializeGson() {
		mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
	}

	@Override
	public Gson getGson() {
		return mGson;
	}
}
