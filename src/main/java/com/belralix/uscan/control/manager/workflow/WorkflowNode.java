package com.belralix.uscan.control.manager.workflow;

/**
 * One step of a workflow. executeWork starts the step; the step reports through
 * dispatchResultToDelegates, on any thread, and the workflow moves on along its edges.
 */
public abstract class WorkflowNode {

	private WorkflowNode successNode;
	private WorkflowNode failureNode;

	/**
	 * The workflow running this node, attached just before each run.
	 */
	private Workflow workflow;

	public abstract void executeWork();

	public void setSuccessNode(WorkflowNode successNode) {
		this.successNode = successNode;
	}

	public void setFailureNode(WorkflowNode failureNode) {
		this.failureNode = failureNode;
	}

	WorkflowNode getSuccessNode() {
		return successNode;
	}

	WorkflowNode getFailureNode() {
		return failureNode;
	}

	void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	protected void dispatchResultToDelegates(WorkflowResult result) {
		Workflow owner = workflow;
		if (owner != null) {
			owner.processNodeResult(this, result);
		}
	}
}
