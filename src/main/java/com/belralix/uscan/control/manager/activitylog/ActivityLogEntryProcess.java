package com.belralix.uscan.control.manager.activitylog;

import android.content.Context;

import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogProcess;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * One scan recorded in the activity log. It holds the DVDB while the scan runs, launches the
 * scan on the VCI, and once the scan ends has its integrator turn the result into stored data and
 * ends the log entry. The entry is written only once the scan has been launched.
 */
public class ActivityLogEntryProcess implements ConnectionManagerListener.OnConnectionStoreTaskEndedListener,
		AsyncTaskHandler<IntegrationAsyncResult> {

	/**
	 * Turns the data the DVDB holds after a scan into stored data, and the result of the log entry.
	 */
	public interface DVDBIntegrator {
		IntegrationAsyncResult onIntegrate(Vehicle vehicle, ActivityLogEntry entry, DiagnosticsItem item);

		void setProcess(ActivityLogEntryProcess process);

		void cleanUpFromCancel();
	}

	private String mProcessType;
	private ConnectionManagerListener mListener;
	private DVDBIntegrator mIntegrator;
	private Vehicle mVehicle;
	private DiagnosticsItem mItem;
	private ActivityLogEntry mEntry;
	private volatile boolean mIsProcessRunning;
	private volatile boolean mIsProcessCancelled;

	public ActivityLogEntryProcess(String processType, ConnectionManagerListener listener, DVDBIntegrator integrator,
			Vehicle vehicle, DiagnosticsItem item) {
		mProcessType = processType;
		mListener = listener;
		mIntegrator = integrator;
		mVehicle = vehicle;
		mItem = item;
	}

	public void start() {
		ActivityLogManager manager = ActivityLogManager.getManager(null);
		Context context = manager.getContext();
		mIsProcessRunning = true;
		manager.notifyOnPreLogEntryStart();

		if (mListener != null && mIntegrator != null) {
			mIntegrator.setProcess(this);
			mListener.setTaskEndedListener(this);
			mListener.registerListener();
			if (mListener.startTask()) {
				mEntry = new ActivityLogEntry(mProcessType);
				ActivityLogStore store = ActivityLogStore.getActivityLogStore(context);
				ActivityLogProcess process = store.getProcessById(mProcessType);
				mEntry.setIsNavigatable(process != null && process.getIsNavigatable());
				mEntry.setVehicle(mVehicle);
				mEntry.setDiagnosticsItem(mItem);
				mEntry.setDrawableResourceName("led_pulse");
				mEntry.setDrawableType(ActivityLogEntry.DrawableType.Animation);
				if (store.startProcess(mEntry)) {
					SharedPreferencesStore.getStore(context).setExecutingActivityLogEntryId(mEntry.getId());
					manager.notifyProcessStarted();
					return;
				}
				mEntry = null;
				ConnectionManager.getManager(context).cancelRunningTasks();
			}
			mListener.unRegisterListener();
		}

		mIsProcessRunning = false;
		manager.notifyOnLogEntryStartFailed();
	}

	public void cancel() {
		if (mIsProcessRunning && !mIsProcessCancelled) {
			mIsProcessCancelled = true;
			mIntegrator.cleanUpFromCancel();
			ConnectionManager.getManager(ActivityLogManager.getManager(null).getContext()).cancelRunningTasks();
		}
	}

	public boolean getIsProcessRunning() {
		return mIsProcessRunning;
	}

	public boolean getIsProcessCancelled() {
		return mIsProcessCancelled;
	}

	/**
	 * The scan has ended: a successful one is integrated, any other ends the entry as it stands.
	 */
	@Override
	public void connectionStoreFinished(boolean wasSuccessful) {
		if (mEntry == null) {
			// The launch failed inside start(), which reports it.
			return;
		}
		mListener.unRegisterListener();
		ActivityLogEntryTask.IntegrateProcessAsyncTask task = new ActivityLogEntryTask.IntegrateProcessAsyncTask(
				ActivityLogManager.getManager(null).getContext(), this, wasSuccessful ? mIntegrator : null, mVehicle, mEntry, mItem);
		task.addHandler(this);
		task.execute();
	}

	@Override
	public void processResult(AsyncTaskProvider<IntegrationAsyncResult> sender, IntegrationAsyncResult result) {
		ActivityLogManager manager = ActivityLogManager.getManager(null);
		manager.notifyOnPreLogEntryEnd(result.getResultState(), mVehicle);
		SharedPreferencesStore.getStore(manager.getContext()).setExecutingActivityLogEntryId(-1);
		mIsProcessRunning = false;
		manager.notifyProcessFinished();
	}
}
