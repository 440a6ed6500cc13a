package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A factory maintenance operation from the shipped motor.db: what to do to which item, and at
 * which mileage and month interval.
 */
@DatabaseTable(tableName = "rec")
public class MaintenanceRecord {

	@DatabaseField(id = true)
	private int RecNo;

	// 0 for the normal schedule
	@DatabaseField
	private int Ss;

	@DatabaseField
	private int IntMi;

	@DatabaseField
	private float IntMo;

	@DatabaseField
	private String Item;

	@DatabaseField
	private String Action;

	@DatabaseField(columnName = "Freq", foreign = true)
	private MaintenanceFrequency Freq;

	@DatabaseField
	private String Descr;

	public int getRecNo() {
		return RecNo;
	}

	public int getIntervalMiles() {
		return IntMi;
	}

	public float getIntervalMonths() {
		return IntMo;
	}

	public String getItemCode() {
		return Item;
	}

	public String getActionCode() {
		return Action;
	}

	public MaintenanceFrequency getFrequency() {
		return Freq;
	}

	public String getFrequencyCode() {
		return Freq == null ? null : Freq.getCode();
	}

	/**
	 * True when both records do the same thing to the same item at the same intervals.
	 */
	public boolean sameParameters(MaintenanceRecord other) {
		return other != null && IntMi == other.IntMi && IntMo == other.IntMo
				&& Item != null && Item.equals(other.Item) && Action != null && Action.equals(other.Action);
	}

	@Override
	public String toString() {
		return Descr;
	}
}
