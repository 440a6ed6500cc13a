package com.belralix.uscan.control.manager.workflow;

/**
 * A node that sets nodeResult and posts itself to a Handler, so its result is reported on that
 * handler's thread.
 */
public abstract class PostRunnableWorkflowNode extends WorkflowNode implements Runnable {

	protected WorkflowResult nodeResult;

	@Override
	public void run() {
		dispatchResultToDelegates(nodeResult);
	}
}
