/*
 * A mutable holder for one execution's outcome, filled in by setters as the operation runs.
 */
package com.belralix.uscan.control.webclient;

/**
 * The state and data of one operation's execution, and why it failed if it did.
 */
public class ServiceOperationResult<U> {

	public static enum ResultState {
		Executing,
		Completed,
		Failed
	}

	public static enum ServiceOperationFailureReason {
		Unknown,
		Network,
		Manifest,
		Security,
		Adapter
	}

	private U mData;
	private ResultState mResultState;
	/**
	 * Starts as Unknown, so a failed result whose reason was never set still reports one.
	 * mResultState has no default and stays null until it is set.
	 */
	private ServiceOperationFailureReason mFailureReason = ServiceOperationFailureReason.Unknown;

	public U getData() {
		return mData;
	}

	public void setData(U data) {
		mData = data;
	}

	public ResultState getResultState() {
		return mResultState;
	}

	public void setResultState(ResultState resultState) {
		mResultState = resultState;
	}

	public ServiceOperationFailureReason getFailureReason() {
		return mFailureReason;
	}

	public void setFailureReason(ServiceOperationFailureReason failureReason) {
		mFailureReason = failureReason;
	}
}
