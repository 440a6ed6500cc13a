/*
 * Copies the fields of a DiagnosticsItemPID into a plain serializable object, and builds a new one
 * from it again. convertDiagnosticItemPID reads each field through its getter, and
 * getAsDiagnosticItemPID sets every stored field on a fresh DiagnosticsItemPID. The value type is
 * saved as the int from getValueType and turned back through PIDValueType.get, so both directions
 * must keep using the same code mapping.
 */
package com.belralix.uscan.util;

import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.io.Serializable;

/**
 * The serializable copy of one sensor value in a recording frame. The value type is kept as its
 * int code.
 */
public class RecordedPID implements Serializable {

	/**
	 * The fixed id lets saved recordings still deserialize after compatible edits to the class. A
	 * field added later is left at its default when an older file is read, but changing a field's
	 * type makes older files fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private int moduleId;
	private int svdbKey;
	/**
	 * Only the int code is stored, so every field written is a primitive or a String.
	 */
	private int valueType;
	private boolean graphable;
	private String longName;
	private String shortName;
	private String englishUnits;
	private String metricUnits;
	private float englishValue;
	private float metricValue;
	private String englishValueString;
	private String metricValueString;

	public static RecordedPID convertDiagnosticItemPID(DiagnosticsItemPID pid) {
		RecordedPID recorded = new RecordedPID();
		recorded.setModuleId(pid.getModuleID());
		recorded.setSvdbKey(pid.getSvdbKey());
		// Requires the pid to have a value type; a null one throws a NullPointerException here.
		recorded.setValueType(pid.getValueType().getValueType());
		recorded.setGraphable(pid.getIsGraphable());
		recorded.setLongName(pid.getLongName());
		recorded.setShortName(pid.getShortName());
		recorded.setEnglishUnits(pid.getEnglishUnits());
		recorded.setMetricUnits(pid.getMetricUnits());
		recorded.setEnglishValue(pid.getEnglishValue());
		recorded.setMetricValue(pid.getMetricValue());
		recorded.setEnglishValueString(pid.getEnglishValueString());
		recorded.setMetricValueString(pid.getMetricValueString());
		return recorded;
	}

	public DiagnosticsItemPID getAsDiagnosticItemPID() {
		DiagnosticsItemPID pid = new DiagnosticsItemPID();
		pid.setModuleID(moduleId);
		pid.setSvdbKey(svdbKey);
		pid.setValueType(PIDValueType.get(valueType));
		pid.setIsGraphable(graphable);
		pid.setLongName(longName);
		pid.setShortName(shortName);
		pid.setEnglishUnits(englishUnits);
		pid.setMetricUnits(metricUnits);
		pid.setEnglishValue(englishValue);
		pid.setMetricValue(metricValue);
		pid.setEnglishValueString(englishValueString);
		pid.setMetricValueString(metricValueString);
		return pid;
	}

	/**
	 * The setters exist for convertDiagnosticItemPID. No getters are declared, so stored values
	 * are read back only through getAsDiagnosticItemPID.
	 */
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public void setSvdbKey(int svdbKey) {
		this.svdbKey = svdbKey;
	}

	public void setValueType(int valueType) {
		this.valueType = valueType;
	}

	public void setGraphable(boolean graphable) {
		this.graphable = graphable;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setEnglishUnits(String englishUnits) {
		this.englishUnits = englishUnits;
	}

	public void setMetricUnits(String metricUnits) {
		this.metricUnits = metricUnits;
	}

	public void setEnglishValue(float englishValue) {
		this.englishValue = englishValue;
	}

	public void setMetricValue(float metricValue) {
		this.metricValue = metricValue;
	}

	public void setEnglishValueString(String englishValueString) {
		this.englishValueString = englishValueString;
	}

	public void setMetricValueString(String metricValueString) {
		this.metricValueString = metricValueString;
	}
}
