/*
 * Erases trouble codes in the vehicle module held in leoModule and reports the outcome, with a VSA
 * light flag, to every ConnectionManager delegate. onPreTaskLaunch takes the chosen module and
 * resets the flag, and taskLaunch starts EraseCodesTask on the active connection.
 * processVehicleTaskResult sets the flag from the error status before notifying.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.EraseDTCsModuleList;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.EraseCodesTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VehicleCommTaskResult;
import com.belralix.vcicomm.entities.UScanDevice;

class EraseCodesTaskRunner extends LeoModuleTaskRunner {

	/**
	 * Stays true after a CHECK_VSA_LIGHT error until the next launch with a selected module resets
	 * it.
	 */
	private boolean vsaLightIsOn;
	
	public EraseCodesTaskRunner(ConnectionManager connectionManager, boolean useNotifications) {
		super(connectionManager, useNotifications);
		
		vsaLightIsOn = false;
	}

	@Override
	protected void launchNotification() {
		connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING, 
				R.string.SID_MSG_NOTIFICATION_ERASING_CODES, true);
	}

	@Override
	protected boolean onPreTaskLaunch() throws LeoException {		
		// Without a selected module the task does not run. The module is cleared once taken, so
		// each erase needs a fresh selection.
		boolean taskCanRun = false;
		
		LeoVehicleModule module = leoModule;
		if (module != null) {
			vsaLightIsOn = false;
			EraseDTCsModuleList selectionList = new EraseDTCsModuleList();
			selectionList.select(leoModule);
			leoModule = null;
			
			taskCanRun = true;
		}
		
		return taskCanRun;
	}

	@Override
	protected void taskLaunch(Context context, UScanDevice device, VCIConnection connection) throws LeoException {
		activeNativeLeoTask = new EraseCodesTask(context, device);
		activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, connection);
	}

	@Override
	protected void processVehicleTaskResult(VehicleCommTaskResult result) {
		// The notification is cancelled and the internal task cleared before delegates are told of
		// the result.
		if (useNotifications) {
			connectionManager.getPowerManager().cancelConnectionActivityNotification();
		}
		
		setInternalTaskToNull();
		boolean cancelledTask = checkAndNotifyWasVehicleResultCanceled(result);
		
		// remember whether the vehicle asked to check the VSA light
		if ((result != null) && (result.error != null) && (result.error.getStatus() == LeoStatus.CHECK_VSA_LIGHT)) {
			vsaLightIsOn = true;
		}
		
		// A cancelled result is not passed to delegates, but the post-task disconnect check below
		// still runs.
		if (!cancelledTask) {
			notifyManagerDelegates(didVehicleCommTaskComplete(result), result.error);
		}
		
		connectionManager.checkForPostTaskCompleteDisconnect();
	}

	@Override
    protected void notifyManagerDelegates(boolean didComplete, LeoException error) {
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
            // Each delegate gets the error and the VSA flag, but not didComplete.
            delegate.eraseCodesComplete(error, vsaLightIsOn);
        }
    }

    @Override
    public int getActiveTaskCode() {
    	return 8;
    }

    @Override
    public int getActiveTaskResourceId() {
    	return R.string.SID_MSG_CONNECTION_ERASE_CODES;
    }

    @Override
    public boolean canTaskCancel() {
    	return true;
    }

}
