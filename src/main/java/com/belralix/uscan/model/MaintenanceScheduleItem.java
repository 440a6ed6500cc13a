package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Leo vehicle (its permanent id) to one maintenance record of the shipped motor.db.
 */
@DatabaseTable(tableName = "sched")
public class MaintenanceScheduleItem {

	@DatabaseField(id = true)
	private String ID;

	@DatabaseField
	private int LeoID;

	// the record's fields are read straight after the schedule query
	@DatabaseField(columnName = "RecNo", foreign = true, foreignAutoRefresh = true)
	private MaintenanceRecord Record;

	public MaintenanceRecord getRecord() {
		return Record;
	}
}
