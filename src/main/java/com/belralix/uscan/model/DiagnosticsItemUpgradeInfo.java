/*
 * Stores one row per vehicle and diagnostics item, holding a primary Leo code and an optional
 * secondary code. Each code is kept as an id, a display-format name and a sub code id, next to a
 * flag for whether the freeze frame was checked. Only the two sub code ids start at
 * INVALID_CODE_ID. codeId and secondaryCodeId start at Java's int default of 0.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The Leo codes behind a stored trouble code, kept so the code can be looked up again later.
 * Standard codes have no sub code, so both sub code ids start as INVALID_CODE_ID.
 */
@DatabaseTable(tableName = "diagnostics_item_upgrade_info")
public class DiagnosticsItemUpgradeInfo {

	/**
	 * Compare sub code ids against this sentinel rather than 0, since 0 is only the int default
	 * that the plain code ids start with.
	 */
	public static final int INVALID_CODE_ID = -1;

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(foreign = true)
	private Vehicle vehicle;

	@DatabaseField(foreign = true)
	private DiagnosticsItem diagnosticsItem;

	/**
	 * Starts false on a new row; only setCheckedForFreezeFrame changes it.
	 */
	@DatabaseField
	private boolean checkedForFreezeFrame;

	@DatabaseField
	private int codeId;

	/**
	 * Kept as plain text, so turning it back into a format requires the exact stored name.
	 */
	@DatabaseField
	private String codeFormat;

	@DatabaseField
	private int subCodeId = INVALID_CODE_ID;

	/**
	 * Null until setSecondaryCode is called, and a code with no secondary one leaves it null.
	 */
	@DatabaseField
	private String secondaryCode;

	@DatabaseField
	private int secondaryCodeId;

	@DatabaseField
	private String secondaryCodeFormat;

	@DatabaseField
	private int secondarySubCodeId = INVALID_CODE_ID;

	public int getId() {
		return id;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public void setDiagnosticsItem(DiagnosticsItem diagnosticsItem) {
		this.diagnosticsItem = diagnosticsItem;
	}

	public boolean getCheckedForFreezeFrame() {
		return checkedForFreezeFrame;
	}

	public void setCheckedForFreezeFrame(boolean checkedForFreezeFrame) {
		this.checkedForFreezeFrame = checkedForFreezeFrame;
	}

	public int getCodeId() {
		return codeId;
	}

	public void setCodeId(int codeId) {
		this.codeId = codeId;
	}

	/**
	 * @return the name of the code's LeoDTCDisplayFormat
	 */
	public String getCodeFormat() {
		return codeFormat;
	}

	public void setCodeFormat(String codeFormat) {
		this.codeFormat = codeFormat;
	}

	public int getSubCodeId() {
		return subCodeId;
	}

	public void setSubCodeId(int subCodeId) {
		this.subCodeId = subCodeId;
	}

	public String getSecondaryCode() {
		return secondaryCode;
	}

	public void setSecondaryCode(String secondaryCode) {
		this.secondaryCode = secondaryCode;
	}

	public void setSecondaryCodeId(int secondaryCodeId) {
		this.secondaryCodeId = secondaryCodeId;
	}

	public String getSecondaryCodeFormat() {
		return secondaryCodeFormat;
	}

	public void setSecondaryCodeFormat(String secondaryCodeFormat) {
		this.secondaryCodeFormat = secondaryCodeFormat;
	}

	public void setSecondarySubCodeId(int secondarySubCodeId) {
		this.secondarySubCodeId = secondarySubCodeId;
	}
}
