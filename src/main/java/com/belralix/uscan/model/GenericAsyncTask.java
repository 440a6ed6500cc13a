package com.belralix.uscan.model;

import android.os.AsyncTask;

import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * An AsyncTask that hands its result, on the UI thread, to every registered handler.
 */
public abstract class GenericAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
		implements AsyncTaskProvider<Result> {

	protected List<AsyncTaskHandler<Result>> mHandlers = new ArrayList<AsyncTaskHandler<Result>>();

	@Override
	public void addHandler(AsyncTaskHandler<Result> handler) {
		mHandlers.add(handler);
	}

	@Override
	public void removeHandler(AsyncTaskHandler<Result> handler) {
		mHandlers.remove(handler);
	}

	@Override
	protected void onPostExecute(Result result) {
		// A copy, because a handler may remove itself while being notified.
		for (AsyncTaskHandler<Result> handler : new ArrayList<AsyncTaskHandler<Result>>(mHandlers)) {
			handler.processResult(this, result);
		}
	}
}
