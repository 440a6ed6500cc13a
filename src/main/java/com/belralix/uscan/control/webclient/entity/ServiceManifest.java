package com.belralix.uscan.control.webclient.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The service manifest: the base URI, each operation's URI relative to it, and how many days the
 * manifest stays valid. The raw JSON and the refresh time are kept on the client only.
 */
public class ServiceManifest {

	private String brand;
	private String version;
	private int ttl;
	private String baseUri;
	private Map<String, String> uriMappings = new HashMap<String, String>();
	private String carIntellOffersUri;

	private transient String json;
	private transient long manifestRefreshInGMT;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the number of days until the manifest should be fetched again
	 */
	public int getTTL() {
		return ttl;
	}

	public String getBaseUri() {
		return baseUri;
	}

	public Map<String, String> getURIMappings() {
		return uriMappings;
	}

	public String getCarIntellOffersUri() {
		return carIntellOffersUri;
	}

	public String getJSON() {
		return json;
	}

	public void setJSON(String json) {
		this.json = json;
	}

	public long getManifestRefreshInGMT() {
		return manifestRefreshInGMT;
	}

	public void setManifestRefreshInGMT(long manifestRefreshInGMT) {
		this.manifestRefreshInGMT = manifestRefreshInGMT;
	}
}
