package com.belralix.uscan.control.manager.domaindata;

/**
 * Told, on the UI thread, each time the data domain named by its key has been refreshed.
 */
public interface DomainDataManagerDelegate {
	void update(KeyedDataDomain<?> dataDomain);

	String getDataDomainKey();
}
