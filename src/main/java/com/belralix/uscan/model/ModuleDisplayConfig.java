package com.belralix.uscan.model;

import java.util.List;

/**
 * A page of the data stream: a module (or the user's own sensor set) and the sensors it shows.
 */
public class ModuleDisplayConfig {

	private String moduleName;
	private int moduleAddressIndex;
	private boolean custom;
	private int modulePosition;
	private List<DiagnosticsItemPID> sensorConfig;

	public ModuleDisplayConfig(String name, int moduleAddressIndex) {
		this.moduleName = name;
		this.moduleAddressIndex = moduleAddressIndex;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public int getModuleAddressIndex() {
		return moduleAddressIndex;
	}

	public void setModulePosition(int modulePosition) {
		this.modulePosition = modulePosition;
	}

	public void setSensorConfig(List<DiagnosticsItemPID> sensorConfig) {
		this.sensorConfig = sensorConfig;
	}
}
