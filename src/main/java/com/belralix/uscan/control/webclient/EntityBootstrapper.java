package com.belralix.uscan.control.webclient;

import com.google.gson.Gson;

/**
 * Makes the Gson that turns the service's entities into JSON and back.
 */
public interface EntityBootstrapper {
	void initializeGson();
	Gson getGson();
}
