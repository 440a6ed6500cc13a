package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The serial number of a VCI on the white list.
 */
@DatabaseTable(tableName = "white_list_serial_number")
public class WhiteListSerialNumber {

	@DatabaseField(id = true)
	private String serialNumber;

	public WhiteListSerialNumber() {
		// for ORMLite
	}

	public WhiteListSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
