package com.belralix.uscan.control.manager.activitylog;

import android.content.Context;
import android.os.AsyncTask;

import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.uscan.model.Vehicle;

/**
 * The background work of the activity log: ending a log entry in the store, after the scan's data
 * has been integrated when there is any.
 */
public class ActivityLogEntryTask {

	/**
	 * Ends the entry of a process that did not finish, such as one cut short when the app died.
	 */
	public static class ErroredProcessAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private String mDescription;
		private int mLogEntryId;

		public ErroredProcessAsyncTask(Context context, String description, int logEntryId) {
			mContext = context;
			mDescription = description;
			mLogEntryId = logEntryId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			IntegrationAsyncResult result = new IntegrationAsyncResult();
			ActivityLogStore.getActivityLogStore(mContext).endProcess(mLogEntryId, result.getResultState(), mDescription,
					result.getDrawableResourceName(), result.getDrawableType());
			return null;
		}
	}

	/**
	 * Has the process's integrator, if one is given, turn the scan's data into stored data under
	 * the DVDB lock that the scan holds, then ends the process's log entry with the result. A run
	 * without an integrator, or a cancelled one, does not end as a success.
	 */
	public static class IntegrateProcessAsyncTask extends GenericAsyncTask<Void, Void, IntegrationAsyncResult> {
		private Context mContext;
		private ActivityLogEntryProcess mProcess;
		private ActivityLogEntryProcess.DVDBIntegrator mIntegrator;
		private Vehicle mVehicle;
		private ActivityLogEntry mEntry;
		private DiagnosticsItem mItem;
		private IntegrationAsyncResult mResult = new IntegrationAsyncResult();

		public IntegrateProcessAsyncTask(Context context, ActivityLogEntryProcess process,
				ActivityLogEntryProcess.DVDBIntegrator integrator, Vehicle vehicle, ActivityLogEntry entry, DiagnosticsItem item) {
			mContext = context;
			mProcess = process;
			mIntegrator = integrator;
			mVehicle = vehicle;
			mEntry = entry;
			mItem = item;
		}

		@Override
		protected IntegrationAsyncResult doInBackground(Void... params) {
			if (mIntegrator != null) {
				DomainDataManager.getDomainDataManager(mContext).overrideExecuteDVDBRelatedCode(new Runnable() {
					@Override
					public void run() {
						mResult = mIntegrator.onIntegrate(mVehicle, mEntry, mItem);
					}
				});
			}
			if (mProcess.getIsProcessCancelled()) {
				mResult.setResultToNotCompleteState();
			}
			ActivityLogStore.getActivityLogStore(mContext).endProcess(mEntry.getId(), mResult.getResultState(),
					mResult.getDescription(), mResult.getDrawableResourceName(), mResult.getDrawableType());
			return mResult;
		}
	}
}
