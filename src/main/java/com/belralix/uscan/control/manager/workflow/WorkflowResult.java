package com.belralix.uscan.control.manager.workflow;

/**
 * What a node reports. Success and Failure follow the node's success or failure edge, and a
 * missing edge ends the workflow with that result. Error ends the workflow at once. Repeat runs the
 * same node again.
 */
public enum WorkflowResult {
	Success,
	Failure,
	Error,
	Repeat
}
