/*
 * Maps a frequency code, which is the table's id, to its text, and accepts a code only if it
 * matches one of VehicleStore.VALID_FREQUENCIES, ignoring case.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.control.storage.VehicleStore;

@DatabaseTable(tableName = "freq")
public class MaintenanceFrequency {

	@DatabaseField(id = true)
	private String Code;

	@DatabaseField
	private String Freq;

	public String getCode() {
		return Code;
	}

	public String getText() {
		return Freq;
	}

	public boolean isValidFrequency() {
		for (String frequency : VehicleStore.VALID_FREQUENCIES) {
			if (frequency.compareToIgnoreCase(Code) == 0)
				return true;
		}
		return false;
	}
}
