/*
 * Holds one PID reading as a row of diagnostics_item_pid, tied to its diagnostics item through a
 * foreign key. Each reading is kept twice in English and in metric units: as a float and as a
 * preformatted string. The pidDisplay pair has no database column, so it lives only in memory. The
 * class has only accessors and defines no equals or hashCode.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.entities.PIDValueType;

import org.apache.http.message.BasicNameValuePair;

/**
 * One sensor (PID) reading in English and metric units: a freeze-frame value of a stored code, or
 * a live data-stream value. Instances compare by identity.
 */
@DatabaseTable(tableName = "diagnostics_item_pid")
public class DiagnosticsItemPID {

	/**
	 * ORMLite assigns this id on insert, so it stays 0 until the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Without foreignAutoRefresh, ORMLite fills only the id of the linked item when this row is
	 * read.
	 */
	@DatabaseField(foreign = true)
	private DiagnosticsItem diagnosticsItem;

	@DatabaseField
	private int moduleID;

	@DatabaseField
	private int svdbKey;

	@DatabaseField
	private boolean isGraphable;

	/**
	 * Stored by enum constant name, so renaming a PIDValueType constant leaves stored rows that no
	 * longer match it.
	 */
	@DatabaseField
	private PIDValueType valueType;

	@DatabaseField
	private String longName;

	@DatabaseField
	private String shortName;

	@DatabaseField
	private String englishUnits;

	@DatabaseField
	private String metricUnits;

	/**
	 * The float values and their string forms are set separately, and nothing here keeps them in
	 * step. A caller that changes a value must also update its string.
	 */
	@DatabaseField
	private float englishValue;

	@DatabaseField
	private float metricValue;

	@DatabaseField
	private String englishValueString;

	@DatabaseField
	private String metricValueString;

	/**
	 * Display pair (name, formatted value) for the freeze frame list; not stored.
	 */
	private BasicNameValuePair pidDisplay;

	public int getId() {
		return id;
	}

	public void setDiagnosticsItem(DiagnosticsItem diagnosticsItem) {
		this.diagnosticsItem = diagnosticsItem;
	}

	public int getModuleID() {
		return moduleID;
	}

	public void setModuleID(int moduleID) {
		this.moduleID = moduleID;
	}

	public int getSvdbKey() {
		return svdbKey;
	}

	public void setSvdbKey(int svdbKey) {
		this.svdbKey = svdbKey;
	}

	public boolean getIsGraphable() {
		return isGraphable;
	}

	public void setIsGraphable(boolean isGraphable) {
		this.isGraphable = isGraphable;
	}

	public PIDValueType getValueType() {
		return valueType;
	}

	public void setValueType(PIDValueType valueType) {
		this.valueType = valueType;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getEnglishUnits() {
		return englishUnits;
	}

	public void setEnglishUnits(String englishUnits) {
		this.englishUnits = englishUnits;
	}

	public String getMetricUnits() {
		return metricUnits;
	}

	public void setMetricUnits(String metricUnits) {
		this.metricUnits = metricUnits;
	}

	public float getEnglishValue() {
		return englishValue;
	}

	public void setEnglishValue(float englishValue) {
		this.englishValue = englishValue;
	}

	public float getMetricValue() {
		return metricValue;
	}

	public void setMetricValue(float metricValue) {
		this.metricValue = metricValue;
	}

	public String getEnglishValueString() {
		return englishValueString;
	}

	public void setEnglishValueString(String englishValueString) {
		this.englishValueString = englishValueString;
	}

	public String getMetricValueString() {
		return metricValueString;
	}

	public void setMetricValueString(String metricValueString) {
		this.metricValueString = metricValueString;
	}

	/**
	 * Null unless setPIDDisplay was called on this same instance, because a row loaded from the
	 * database never carries this pair.
	 */
	public BasicNameValuePair getPIDDisplay() {
		return pidDisplay;
	}

	public void setPIDDisplay(BasicNameValuePair pidDisplay) {
		this.pidDisplay = pidDisplay;
	}
}
