package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.entities.ModuleListEntry;

/**
 * A module of a vehicle, with its positions in Leo's read, erase and lookup module lists and the
 * last log entry made for it. A position of Integer.MIN_VALUE means the module is not in that list.
 */
@DatabaseTable(tableName = "vehicle_module_xref")
public class VehicleModuleXRef {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(foreign = true)
	private Vehicle vehicle;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private DiagnosticsModule module;

	@DatabaseField
	private String name;

	@DatabaseField
	private int readIndex = Integer.MIN_VALUE;

	@DatabaseField
	private int eraseIndex = Integer.MIN_VALUE;

	@DatabaseField
	private int lookupIndex = Integer.MIN_VALUE;

	@DatabaseField(canBeNull = true, foreign = true)
	private ActivityLogEntry lastLogEntry;

	/**
	 * A cross reference for a module of one of Leo's module lists, named after the module; its
	 * positions are left for the caller to set.
	 */
	public static VehicleModuleXRef createFromModuleListEntry(ModuleListEntry entry) {
		VehicleModuleXRef xref = new VehicleModuleXRef();
		String moduleName = entry.getModule().getModule().name();
		xref.setModule(new DiagnosticsModule(moduleName));
		xref.setName(moduleName);
		return xref;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public DiagnosticsModule getModule() {
		return module;
	}

	public void setModule(DiagnosticsModule module) {
		this.module = module;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getReadIndex() {
		return readIndex;
	}

	public void setReadIndex(int readIndex) {
		this.readIndex = readIndex;
	}

	public int getEraseIndex() {
		return eraseIndex;
	}

	public void setEraseIndex(int eraseIndex) {
		this.eraseIndex = eraseIndex;
	}

	public int getLookupIndex() {
		return lookupIndex;
	}

	public void setLookupIndex(int lookupIndex) {
		this.lookupIndex = lookupIndex;
	}

	public boolean getIsReadAllowed() {
		return readIndex != Integer.MIN_VALUE;
	}

	public boolean getIsEraseAllowed() {
		return eraseIndex != Integer.MIN_VALUE;
	}

	public boolean getIsLookupAllowed() {
		return lookupIndex != Integer.MIN_VALUE;
	}

	public ActivityLogEntry getLastLogEntry() {
		return lastLogEntry;
	}

	public void setLastLogEntry(ActivityLogEntry lastLogEntry) {
		this.lastLogEntry = lastLogEntry;
	}
}
