package com.belralix.uscan.control.interfaces;

/**
 * Receives the result of an asynchronous task together with the task that produced it.
 */
public interface AsyncTaskHandler<T> {
	void processResult(AsyncTaskProvider<T> sender, T result);
}
