/*
 * Stores a vehicle module as a row keyed by its string id, with an icon resource id, plus read and
 * erase code indices that are not persisted. Integer.MIN_VALUE in an index marks it as unset, and
 * erasing is allowed only once the erase index has been set. getProductCategoryCode treats the id
 * as a LeoVehicleModule constant name and maps it to a numeric category.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.common.LeoVehicleModule;

/**
 * POJO class to store information regarding a vehicle module.
 *
 */
@DatabaseTable(tableName = "diagnostics_module")
public class DiagnosticsModule {	
	
	/**
	 * Default ctor.
	 */
	public DiagnosticsModule() {
		// Passes a null id and a -1 icon, so both indices start as Integer.MIN_VALUE.
		this(null, -1);
	}
	
	/**
	 * Used for non-DTC modules to allow the ID to be the name.
	 * @param id
	 */
	public DiagnosticsModule(String id) {
		this.id = id;
		iconResourceId = -1;
		mEraseIndex = Integer.MIN_VALUE;
		mReadIndex = Integer.MIN_VALUE;
	}
	
	/**
	 * Ctor
	 * @param id
	 * @param iconResourceId
	 */
	public DiagnosticsModule(String id, int iconResourceId) {
		this.id = id;
		this.iconResourceId = iconResourceId;
		mEraseIndex = Integer.MIN_VALUE;
		mReadIndex = Integer.MIN_VALUE;
	}

	public void setId(String value) {
		this.id = value;
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setIconResourceId(int value) {
		this.iconResourceId = value;
	}

	public int getIconResourceId() {
		return this.iconResourceId;
	}
	
	/**
	 * For example, after setVehicleCodeIndices(3, Integer.MIN_VALUE) this returns false.
	 */
	public boolean getVehicleCodeEraseAllowed() {
		return mEraseIndex != Integer.MIN_VALUE;
	}
	
	public int getReadCodesIndex() {
		return mReadIndex;
	}
	
	public int getEraseCodesIndex() {
		return mEraseIndex;
	}
	
	public void setVehicleCodeIndices(int readCodesIndex, int eraseCodesIndex) {
		mReadIndex = readCodesIndex;
		mEraseIndex = eraseCodesIndex;
	}
	
	public int getProductCategoryCode() {
		int retVal = -1;
		
		// valueOf throws if the id is not a LeoVehicleModule name. ABS gives 0, SRS0 to SRS4 give
		// 1, the engine and drivetrain group gives 2, and any other module gives -1.
		switch (LeoVehicleModule.valueOf(getId())) {
		case ABS:
			retVal = 0;
			break;
	
		case SRS0:
		case SRS1:
		case SRS2:
		case SRS3:
		case SRS4:
			retVal = 1;
			break;
			
		case ENGINE:
		case ENGINE_TRANSMISSION:
		case TRANSMISSION:
		case TRANSFERCASE:
		case HYBRID:
			retVal = 2;
			break;
			
		default:
			break;
		
		}
		
		return retVal;
	}


	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField
	private int iconResourceId;
	
	/**
	 * Not database columns, so a module loaded through the default constructor comes back with
	 * both indices unset.
	 */
	private int mEraseIndex;  
	private int mReadIndex;
	
 }
