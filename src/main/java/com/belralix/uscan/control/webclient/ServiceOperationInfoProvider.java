package com.belralix.uscan.control.webclient;

import com.belralix.uscan.model.GenericTriple;

/**
 * What the web client needs to know about the service: the manifest, the operation URIs and the
 * authentication token.
 */
public interface ServiceOperationInfoProvider {
	boolean getHasWhiteListOperationExecuted();

	/**
	 * @return (operation key, base URI, URI relative to the base)
	 */
	GenericTriple<String, String, String> getServiceOperationInfo(int serviceOperationKey);

	boolean getIsInfoOutOfDate();
	void refresh();
	String getBrand();
	String getCurrentVersion();
	String getToken();
	int getManifestOperationId();
	int getAlternateManifestOperationId();
	int getAuthenticationOperationId();
	Object getManifestOperationParameters();
	Object getAlternateManifestOperationParameters();
	Object getAuthenticationOperationParameters();
	void setManifestOperationResults(ServiceOperationResult<?> results);
	void setAuthenticationOperationResults(ServiceOperationResult<?> results);
	void invalidateToken();
	boolean getIsAuthenticationNeeded();
}
