/*
 * Runs vehicle module discovery on the active connection and reports completion to every
 * ConnectionManager delegate through discoverModulesComplete. launchNotification shows a
 * connection activity notification. taskLaunch registers this runner as the progress handler and
 * starts the task through the parallel executor.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.DiscoverModulesTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

class DiscoverModulesTaskRunner extends NativeLeoTaskRunner {

	public DiscoverModulesTaskRunner(ConnectionManager connectionManager, boolean useNotifications) {
		super(connectionManager, useNotifications);
	}

	@Override
	protected void launchNotification() {
		connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING, 
				R.string.SID_MSG_NOTIFICATION_DISCOVERING_MODULES, true);
	}

	@Override
	protected boolean onPreTaskLaunch() throws LeoException {		
		return true;
	}

	@Override
	protected void taskLaunch(Context context, UScanDevice device, VCIConnection connection) throws LeoException {
		// The progress handler is set before the task starts, so progress from the first step
		// reaches this runner.
		activeNativeLeoTask = new DiscoverModulesTask(context, device);
		activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, connection);
	}

	@Override
    protected void notifyManagerDelegates(boolean didComplete, LeoException error) {
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
            delegate.discoverModulesComplete(error);
        }
    }

    @Override
    public int getActiveTaskCode() {
    	// Task code 6 marks module discovery, and canTaskCancel allows it to be cancelled.
    	return 6;
    }

    @Override
    public int getActiveTaskResourceId() {
    	return R.string.SID_MSG_CONNECTION_MODULE_DISCOVERY;
    }

    @Override
    public boolean canTaskCancel() {
    	return true;
    }

}
