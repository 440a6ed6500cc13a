/*
 * Maps one vehicle_attribute row to its vehicle, and that vehicle must be set before saving. The
 * full constructor fills every column at once. After that, only the vehicle can be changed, and
 * only the title and value can be read back.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.database.svdb.SelectionStep;

/**
 * One answered step of the vehicle selection (method, year, make...), kept with the vehicle and
 * shown as its quick specs.
 */
@DatabaseTable(tableName = "vehicle_attribute")
public class VehicleAttribute {

	/**
	 * Only one kind exists so far; ORMLite stores it by constant name.
	 */
	public static enum AttributeType {
		LeoQueryStep
	}

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private AttributeType attributeType;

	/**
	 * The column is NOT NULL, so inserting an attribute with no vehicle fails.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private Vehicle vehicle;

	@DatabaseField
	private int selIndex;

	@DatabaseField
	private SelectionStep selStep;

	@DatabaseField
	private String title;

	@DatabaseField
	private String description;

	@DatabaseField
	private String value;

	public VehicleAttribute() {
		// for ORMLite
	}

	public VehicleAttribute(AttributeType attributeType, Vehicle vehicle, int selIndex, SelectionStep selStep,
			String title, String description, String value) {
		this.attributeType = attributeType;
		this.vehicle = vehicle;
		this.selIndex = selIndex;
		this.selStep = selStep;
		this.title = title;
		this.description = description;
		this.value = value;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
