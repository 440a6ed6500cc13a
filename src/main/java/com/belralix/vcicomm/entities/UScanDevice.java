package com.belralix.vcicomm.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A known VCI, keyed by its Bluetooth address. The numbers read from the VCI are -1 until read.
 */
@DatabaseTable(tableName = "uscan_device")
public class UScanDevice {

	@DatabaseField(id = true)
	public String address;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;

	@DatabaseField
	public int appMajor = -1;

	@DatabaseField
	public int appMinor = -1;

	@DatabaseField
	public int boardID = -1;

	@DatabaseField
	public int bootVersion = -1;

	// -1 for an unbranded VCI
	@DatabaseField
	public int brand = -1;

	@DatabaseField
	public String burnDate;

	@DatabaseField
	public String burnLocation;

	@DatabaseField
	public int productID = -1;

	@DatabaseField
	public String serialNum;

	@DatabaseField
	public Date created;

	@DatabaseField
	public Date modified;

	@DatabaseField
	public boolean newDevice;

	@DatabaseField
	public boolean updateDeferred;

	@DatabaseField
	public int deferredAppMajor = -1;

	@DatabaseField
	public int deferredAppMinor = -1;

	@DatabaseField
	public boolean belowRequiredFirmwareThreshold;

	public boolean isEqualToDevice(UScanDevice other) {
		return other != null && address != null && address.equals(other.address);
	}

	/**
	 * The user's description, or the Bluetooth name when there is none.
	 */
	@Override
	public String toString() {
		return (description != null && description.length() > 0) ? description : name;
	}
}
