package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The app's one user row: whether the user has registered, and the registration as JSON.
 */
@DatabaseTable(tableName = "uscan_user")
public class UScanUser {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private boolean isRegistered;

	@DatabaseField
	private String registrationJSON;

	public void setId(int id) {
		this.id = id;
	}

	public boolean getIsRegistered() {
		return isRegistered;
	}

	public void setIsRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public String getRegistrationJSON() {
		return registrationJSON;
	}

	public void setRegistrationJSON(String registrationJSON) {
		this.registrationJSON = registrationJSON;
	}
}
