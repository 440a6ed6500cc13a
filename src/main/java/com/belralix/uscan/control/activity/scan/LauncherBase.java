package com.belralix.uscan.control.activity.scan;

import android.content.Intent;
import android.os.Handler;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.DeviceListActivity;
import com.belralix.uscan.control.activity.DeviceSettingsActivity;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.SimpleActivityLogManagerDelegate;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Base of the launchers: objects that start a VCI task for an activity once the VCI can take it,
 * and tell their delegates (of type T) when they did. A subclass checks the connection state,
 * shows the dialog that fits when the task can't start, and calls performLaunch when it can.
 * When another task is running the user is offered to cancel it; once it is cancelled the
 * launch is performed again.
 */
public abstract class LauncherBase<T> extends UScanDelegateAggregateBase<T>
{
	private static final String CANCEL_RUNNING_TASK_DIALOG_TAG = "CANCEL_RUNNING_TASK_DIALOG_TAG";
	private static final String RUNNING_TASK_UNAVAILABLE_DIALOG_TAG = "RUNNING_TASK_UNAVAILABLE_DIALOG_TAG";

	protected UScanActivityBase parentActivity;
	protected ConnectionManager connectionManager;
	protected VehicleIdentificationManager vehicleIdentificationManager;
	protected ActivityLogManager activityLogManger;
	protected Handler actionHandler;

	/**
	 * Answers "no UScan is connected": yes opens the list of the user's scanners.
	 */
	protected UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener navigationListListener;

	/**
	 * Answers "the UScan needs an update": yes opens the connected scanner's settings, which offer
	 * the update.
	 */
	protected UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener navigateDeviceListener;

	private LauncherCancelConnectionDelegate cancelConnectionDelegate;
	private LauncherCancelProcessDelegate cancelProcessDelegate;

	public LauncherBase(UScanActivityBase fromActivity)
	{
		parentActivity = fromActivity;
		connectionManager = ConnectionManager.getManager(fromActivity);
		vehicleIdentificationManager = VehicleIdentificationManager.getManager(fromActivity);
		activityLogManger = ActivityLogManager.getManager(fromActivity);
		actionHandler = new Handler();

		navigationListListener = new NavigateToDeviceListListener();
		navigateDeviceListener = new NavigateToActiveDeviceListener();
		cancelConnectionDelegate = new LauncherCancelConnectionDelegate();
		cancelProcessDelegate = new LauncherCancelProcessDelegate();
	}

	/**
	 * Starts the task the launcher was asked for. Called once every check has passed.
	 */
	protected abstract void performLaunch();

	/**
	 * Forgets the parameters of the pending launch.
	 */
	protected abstract void clearLaunchState();

	/**
	 * Must be called by the owner when it goes away, so nothing is left registered or pending.
	 */
	public void onDestroy()
	{
		connectionManager.removeDelegate(cancelConnectionDelegate);
		activityLogManger.removeDelegate(cancelProcessDelegate);
		actionHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Another task holds the VCI: offers to cancel it when it can be cancelled, else says the
	 * UScan is busy. The dialogs name the running task.
	 */
	protected void promptUserForRunningTask(ConnectionActivityState state)
	{
		if (state.isActiveTaskCancelable())
		{
			parentActivity.showCancelActiveTaskDialog(R.string.SID_FORMAT_CANCEL_TASK, state.getActiveTaskTitle(),
					CANCEL_RUNNING_TASK_DIALOG_TAG, new CancelRunningTaskListener());
		}
		else
		{
			parentActivity.showTaskUnavailableDialog(R.string.SID_FORMAT_USCAN_BUSY, state.getActiveTaskTitle(),
					RUNNING_TASK_UNAVAILABLE_DIALOG_TAG);
		}
	}

	/**
	 * The cancelled task has ended: the progress dialog goes and, when the cancel went through,
	 * the launch is tried again.
	 */
	private void cancelComplete(final boolean relaunch)
	{
		connectionManager.removeDelegate(cancelConnectionDelegate);
		activityLogManger.removeDelegate(cancelProcessDelegate);
		actionHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				parentActivity.closeProgressDialog();

				if (relaunch)
				{
					performLaunch();
				}
			}
		});
	}

	/**
	 * A running scan is cancelled through its activity-log process, any other task through the
	 * connection manager; the relaunch waits for the one that was cancelled to report its end.
	 */
	private class CancelRunningTaskListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener
	{
		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean accepted)
		{
			if (accepted)
			{
				parentActivity.openProgressDialog();

				if (activityLogManger.getProcess() != null)
				{
					activityLogManger.addDelegate(cancelProcessDelegate);
					activityLogManger.cancelProcess();
				}
				else
				{
					connectionManager.addDelegate(cancelConnectionDelegate);
					connectionManager.cancelRunningTasks();
				}
			}
		}

		@Override
		public void cancel()
		{
		}
	}

	private class LauncherCancelConnectionDelegate extends SimpleConnectionManagerDelegate
	{
		@Override
		public void cancelOperationComplete()
		{
			cancelComplete(true);
		}
	}

	private class LauncherCancelProcessDelegate extends SimpleActivityLogManagerDelegate
	{
		@Override
		public void onProcessFinished(ActivityLogEntryProcess process, boolean wasCancelled)
		{
			cancelComplete(wasCancelled);
		}
	}

	private class NavigateToDeviceListListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener
	{
		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean accepted)
		{
			if (accepted)
			{
				parentActivity.startActivity(new Intent(parentActivity, DeviceListActivity.class));
			}
		}

		@Override
		public void cancel()
		{
		}
	}

	private class NavigateToActiveDeviceListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener
	{
		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean accepted)
		{
			UScanDevice activeDevice = connectionManager.getActiveDevice();

			if (accepted && activeDevice != null)
			{
				Intent intent = new Intent(parentActivity, DeviceSettingsActivity.class);
				intent.putExtra(DeviceSettingsActivity.DEVICE_SETTINGS_ADDRESS_INTENT_KEY, activeDevice.address);
				parentActivity.startActivity(intent);
			}
		}

		@Override
		public void cancel()
		{
		}
	}
}
