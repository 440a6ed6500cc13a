/*
 * Each instance maps to a row of diagnostics_item_category whose primary key is the
 * caller-supplied string id, not a generated one. The shorter constructors chain down to the
 * four-argument one, so a category built from an id alone gets descriptionId -1, type Item and
 * data type DiagnosticsItem.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The category of a diagnostics item or attribute, keyed by its category key. The description is
 * a string resource id; 0 or -1 means none.
 */
@DatabaseTable(tableName = "diagnostics_item_category")
public class DiagnosticsItemCategory {

	/**
	 * ORMLite stores enum fields by constant name by default, so renaming a constant here leaves
	 * rows already stored that no longer match it.
	 */
	public static enum CategoryDataType {
		String,
		Int,
		Boolean,
		DiagnosticsItem
	}

	public static enum CategoryType {
		Item,
		Attribute
	}

	/**
	 * The caller supplies this key, so two categories saved with the same id address the same row.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private int descriptionId;

	@DatabaseField
	private CategoryType categoryType;

	@DatabaseField
	private CategoryDataType categoryDataType;

	public DiagnosticsItemCategory() {
		// for ORMLite
	}

	public DiagnosticsItemCategory(String id) {
		// -1 marks that the category has no description.
		this(id, -1);
	}

	public DiagnosticsItemCategory(String id, int descriptionId) {
		this(id, descriptionId, CategoryType.Item, CategoryDataType.DiagnosticsItem);
	}

	public DiagnosticsItemCategory(String id, int descriptionId, CategoryType categoryType, CategoryDataType categoryDataType) {
		this.id = id;
		this.descriptionId = descriptionId;
		this.categoryType = categoryType;
		this.categoryDataType = categoryDataType;
	}

	public String getId() {
		return id;
	}

	public int getDescriptionId() {
		return descriptionId;
	}

	public void setDescriptionId(int descriptionId) {
		this.descriptionId = descriptionId;
	}

	public CategoryType getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(CategoryType categoryType) {
		this.categoryType = categoryType;
	}

	public CategoryDataType getCategoryDataType() {
		return categoryDataType;
	}

	public void setCategoryDataType(CategoryDataType categoryDataType) {
		this.categoryDataType = categoryDataType;
	}
}
