package com.belralix.uscan.control.webclient.entity;

/**
 * A file fetched from an absolute URI, with the bytes read.
 */
public class DownloadableFile {
	private String uri;
	private byte[] fileBytes;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}
}
