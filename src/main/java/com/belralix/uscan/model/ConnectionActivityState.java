/*
 * A snapshot that is fully set by the constructor and read through getters, with no setters.
 * connectionStateCode is meant to hold one of the constants below, but nothing checks it, so any
 * int passes through.
 */
package com.belralix.uscan.model;

/**
 * The state of the VCI connection and of the task running on it.
 */
public class ConnectionActivityState {

	/**
	 * The codes run from 0 to 7 with no gaps. Only 0 names an inactive connection, and every other
	 * code names a state of an active one.
	 */
	public static final int CONNECTION_STATE_NOT_ACTIVE = 0;
	public static final int CONNECTION_STATE_ACTIVE_INVALID_DEVICE = 1;
	public static final int CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER = 2;
	public static final int CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE = 3;
	public static final int CONNECTION_STATE_ACTIVE_INVALID_LEO = 4;
	public static final int CONNECTION_STATE_ACTIVE_AVAILABLE = 5;
	public static final int CONNECTION_STATE_ACTIVE_UNAVAILABLE = 6;
	public static final int CONNECTION_STATE_ACTIVE_WRONG_BRAND = 7;

	private int connectionStateCode;
	private int activeTaskCode;
	/**
	 * Holds a string resource id rather than text, whereas progressStatus holds its text directly.
	 */
	private int activeTaskTitle;
	private boolean activeTaskCancelable;
	private String progressStatus;

	/**
	 * The first three parameters are all ints, in the order state code, task code, title resource
	 * id. Callers must keep that order, because the types cannot tell the three apart.
	 */
	public ConnectionActivityState(int connectionStateCode, int activeTaskCode, int activeTaskTitleResId, boolean cancelable, String progressStatus) {
		this.connectionStateCode = connectionStateCode;
		this.activeTaskCode = activeTaskCode;
		this.activeTaskTitle = activeTaskTitleResId;
		this.activeTaskCancelable = cancelable;
		this.progressStatus = progressStatus;
	}

	public int getConnectionStateCode() {
		return connectionStateCode;
	}

	public int getActiveTaskCode() {
		return activeTaskCode;
	}

	/**
	 * @return the string resource id of the running task's title
	 */
	public int getActiveTaskTitle() {
		return activeTaskTitle;
	}

	public boolean isActiveTaskCancelable() {
		return activeTaskCancelable;
	}

	public String getProgressStatus() {
		return progressStatus;
	}
}
