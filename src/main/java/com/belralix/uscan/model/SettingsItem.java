package com.belralix.uscan.model;

/**
 * A row of the settings list: a section header, or an entry that opens an activity by class name.
 */
public class SettingsItem {

	private boolean header;
	private String displayString;
	private String activityString;

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public String getDisplayString() {
		return displayString;
	}

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public String getActivityString() {
		return activityString;
	}

	public void setActivityString(String activityString) {
		this.activityString = activityString;
	}
}
