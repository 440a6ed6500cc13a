package com.belralix.uscan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the settings list: its header and its entries' titles and activity class names.
 */
public class SettingsSection {

	private String header;
	private List<String> itemTitles = new ArrayList<String>();
	private List<String> itemActivities = new ArrayList<String>();

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public List<String> getItemTitles() {
		return itemTitles;
	}

	public List<String> getItemActivities() {
		return itemActivities;
	}
}
