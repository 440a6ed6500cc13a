package com.belralix.uscan.control.manager.workflow;

/**
 * Hears how a workflow ended.
 */
public interface WorkflowDelegate {

	void processWorkflowResult(WorkflowResult result, Workflow workflow);
}
