package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.control.storage.DiagnosticsItemAttributeDaoImpl;

/**
 * One value of a diagnostics item (a count, a module name, a MIL state...), as text, under the
 * category that names it.
 */
@DatabaseTable(tableName = "diagnostics_item_attribute", daoClass = DiagnosticsItemAttributeDaoImpl.class)
public class DiagnosticsItemAttribute {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(canBeNull = false, foreign = true)
	private DiagnosticsItemCategory diagnosticsItemCategory;

	@DatabaseField(foreign = true)
	private DiagnosticsItem diagnosticsItem;

	@DatabaseField
	private String value;

	public DiagnosticsItemAttribute() {
		// for ORMLite
	}

	public DiagnosticsItemAttribute(DiagnosticsItemCategory diagnosticsItemCategory) {
		this.diagnosticsItemCategory = diagnosticsItemCategory;
	}

	public DiagnosticsItemCategory getDiagnosticsItemCategory() {
		return diagnosticsItemCategory;
	}

	public void setDiagnosticsItem(DiagnosticsItem diagnosticsItem) {
		this.diagnosticsItem = diagnosticsItem;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
