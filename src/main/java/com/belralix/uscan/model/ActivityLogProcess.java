/*
 * An ORMLite-mapped row of activity_log_process holding a string key, a display resource id and a
 * navigation flag. Rows read from the table are built through the empty constructor, and code
 * builds new rows with the three-argument one. The key has no setter, so it is fixed once the
 * object exists, while the other two fields can change.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A kind of activity log entry (read codes, quick check...), keyed by its process key.
 */
@DatabaseTable(tableName = "activity_log_process")
public class ActivityLogProcess {

	/**
	 * id = true makes this text the primary key, so no two rows can share a process key.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private int displayResourceId;

	@DatabaseField
	private boolean isNavigatable;

	public ActivityLogProcess() {
		// for ORMLite
	}

	public ActivityLogProcess(String id, int displayResourceId, boolean isNavigatable) {
		this.id = id;
		this.displayResourceId = displayResourceId;
		this.isNavigatable = isNavigatable;
	}

	public String getId() {
		return id;
	}

	public int getDisplayResourceId() {
		return displayResourceId;
	}

	public void setDisplayResourceId(int displayResourceId) {
		this.displayResourceId = displayResourceId;
	}

	/**
	 * The getter name keeps the "Is" prefix, so it differs from the usual isX pattern for
	 * booleans.
	 */
	public boolean getIsNavigatable() {
		return isNavigatable;
	}

	public void setIsNavigatable(boolean isNavigatable) {
		this.isNavigatable = isNavigatable;
	}
}
