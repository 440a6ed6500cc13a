package com.belralix.uscan.control.interfaces;

/**
 * An asynchronous task that reports its result to registered handlers.
 */
public interface AsyncTaskProvider<T> {
	void addHandler(AsyncTaskHandler<T> handler);
	void removeHandler(AsyncTaskHandler<T> handler);
}
