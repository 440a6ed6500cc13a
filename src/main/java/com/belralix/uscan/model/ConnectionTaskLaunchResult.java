package com.belralix.uscan.model;

/**
 * Whether a VCI task was launched, and the connection state at the time.
 */
public class ConnectionTaskLaunchResult {

	private boolean taskLaunched;
	private ConnectionActivityState taskState;

	public ConnectionTaskLaunchResult(boolean taskLaunched, ConnectionActivityState taskState) {
		this.taskLaunched = taskLaunched;
		this.taskState = taskState;
	}

	public boolean isTaskLaunched() {
		return taskLaunched;
	}

	public ConnectionActivityState getTaskState() {
		return taskState;
	}
}
