package com.belralix.uscan.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so that they run side by side rather than one after
 * another.
 */
public class UScanParallelAsyncTaskExecutor {

	@SafeVarargs
	public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
