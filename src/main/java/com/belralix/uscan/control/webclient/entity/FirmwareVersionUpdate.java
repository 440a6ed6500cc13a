package com.belralix.uscan.control.webclient.entity;

/**
 * A firmware version the service offers ("major.minor"), with the download URLs and names of its
 * ROM and program-flash (RAM) hex files.
 */
public class FirmwareVersionUpdate {

	private String version;
	private String firmwareDownloadURL;
	private String progFlashDownloadURL;
	private String romFileName;
	private String progflashFileName;
	private boolean forceFlash;

	public String getVersion() {
		return version;
	}

	public String getFirmwareDownloadURL() {
		return firmwareDownloadURL;
	}

	public String getProgFlashDownloadURL() {
		return progFlashDownloadURL;
	}

	public String getRomFileName() {
		return romFileName;
	}

	public String getProgflashFileName() {
		return progflashFileName;
	}

	public boolean getForceFlash() {
		return forceFlash;
	}
}
