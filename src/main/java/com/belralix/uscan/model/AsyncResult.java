package com.belralix.uscan.model;

/**
 * The outcome of an asynchronous job: a result state and the data it produced.
 */
public class AsyncResult<S, D> {

	private S resultState;
	private D data;

	public S getResultState() {
		return resultState;
	}

	public void setResultState(S resultState) {
		this.resultState = resultState;
	}

	public D getData() {
		return data;
	}

	public void setData(D data) {
		this.data = data;
	}
}
