package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Friendly description and severity of a trouble code, read from the shipped code_strings.db.
 * The severity is the text of 1 (minor), 2 (major) or 3 (critical).
 */
@DatabaseTable(tableName = "code_strings")
public class CodeString {

	@DatabaseField(id = true)
	private String code;

	@DatabaseField
	private String description;

	@DatabaseField
	private String severity;

	public String getDescription() {
		return description;
	}

	public String getSeverity() {
		return severity;
	}
}
