package com.belralix.uscan.control.manager.workflow;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of nodes run one after another from startNode. Subclasses build the chain in
 * generateNodes, which beginWorkflow calls; the delegates hear the result that ends the chain.
 */
public abstract class Workflow {

	protected Context applicationContext;

	protected WorkflowNode startNode;

	private final List<WorkflowDelegate> delegates = new ArrayList<WorkflowDelegate>();

	private boolean isRunning;

	public Workflow(Context context) {
		applicationContext = context.getApplicationContext();
	}

	protected abstract void generateNodes();

	/**
	 * Starts the workflow. A call while it runs changes nothing.
	 */
	public void beginWorkflow() {
		synchronized (this) {
			if (isRunning) {
				return;
			}
			isRunning = true;
		}

		generateNodes();
		runNode(startNode);
	}

	public void addDelegate(WorkflowDelegate delegate) {
		synchronized (delegates) {
			if (!delegates.contains(delegate)) {
				delegates.add(delegate);
			}
		}
	}

	public void removeDelegate(WorkflowDelegate delegate) {
		synchronized (delegates) {
			delegates.remove(delegate);
		}
	}

	/**
	 * Stops the workflow; results its nodes report later are dropped.
	 */
	public void dispose() {
		synchronized (this) {
			isRunning = false;
		}
		synchronized (delegates) {
			delegates.clear();
		}
	}

	void processNodeResult(WorkflowNode node, WorkflowResult result) {
		synchronized (this) {
			if (!isRunning) {
				return;
			}
		}

		WorkflowNode nextNode = null;
		switch (result) {
			case Success:
				nextNode = node.getSuccessNode();
				break;
			case Failure:
				nextNode = node.getFailureNode();
				break;
			case Repeat:
				nextNode = node;
				break;
			case Error:
				break;
		}

		if (nextNode != null) {
			runNode(nextNode);
		} else {
			finish(result);
		}
	}

	private void runNode(WorkflowNode node) {
		node.setWorkflow(this);
		// A service node answers only the first result it hears, so each run starts it afresh.
		if (node instanceof ServiceDelegateWorkflowNode) {
			((ServiceDelegateWorkflowNode) node).responded = false;
		}
		node.executeWork();
	}

	private void finish(WorkflowResult result) {
		List<WorkflowDelegate> notified;
		synchronized (this) {
			isRunning = false;
		}
		synchronized (delegates) {
			// Delegates remove themselves and dispose the workflow while being told.
			notified = new ArrayList<WorkflowDelegate>(delegates);
		}
		for (WorkflowDelegate delegate : notified) {
			delegate.processWorkflowResult(result, this);
		}
	}
}
