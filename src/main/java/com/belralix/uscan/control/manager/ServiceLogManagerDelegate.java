package com.belralix.uscan.control.manager;

/**
 * Hears the ServiceLogManager: the connected VCI needs a brand or serial, or its rebrand ended.
 */
public interface ServiceLogManagerDelegate {

	void rebrandNeeded();

	void rebrandComplete();
}
