package com.belralix.uscan.control.webclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds an operation's URI: the base and operation URIs joined by one slash, then the added
 * parameters as a URL-encoded query. setUri replaces the joined part with an absolute URI.
 */
public class ServiceOperationUriBuilder {

	private String mUri;
	private StringBuilder mQuery = new StringBuilder();

	public ServiceOperationUriBuilder(String baseUri, String operationUri) {
		String base = baseUri == null ? "" : baseUri;
		String operation = operationUri == null ? "" : operationUri;
		if (base.endsWith("/") && operation.startsWith("/")) {
			mUri = base + operation.substring(1);
		} else if (base.length() > 0 && operation.length() > 0 && !base.endsWith("/") && !operation.startsWith("/")) {
			mUri = base + "/" + operation;
		} else {
			mUri = base + operation;
		}
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	public void addUriParameter(String name, String value) {
		mQuery.append(mQuery.length() == 0 ? "?" : "&").append(encode(name)).append("=").append(encode(value));
	}

	public String getUri() {
		return mUri + mQuery;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
