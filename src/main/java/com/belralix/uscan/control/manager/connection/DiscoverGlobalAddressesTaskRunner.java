/*
 * Runs global address discovery on the active connection and tells every ConnectionManager
 * delegate when it ends through discoverGlobalAddressesComplete. taskLaunch builds the task,
 * registers this runner for progress and starts it through the parallel executor. No notification
 * is shown, and the runner reports task code 11 and allows cancelling.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.DiscoverGlobalAddressesTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

class DiscoverGlobalAddressesTaskRunner extends NativeLeoTaskRunner {

	public DiscoverGlobalAddressesTaskRunner(ConnectionManager connectionManager, boolean useNotifications) {
		super(connectionManager, useNotifications);
	}

	@Override
	protected boolean onPreTaskLaunch() throws LeoException {		
		// No preparation is needed, so the launch always proceeds.
		return true;
	}

	@Override
	protected void taskLaunch(Context context, UScanDevice device, VCIConnection connection) throws LeoException {
		activeNativeLeoTask = new DiscoverGlobalAddressesTask(context, device);
		activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, connection);
	}
	
	@Override
    protected void notifyManagerDelegates(boolean didComplete, LeoException error) {
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
            delegate.discoverGlobalAddressesComplete(error);
        }
    }

    @Override
    public int getActiveTaskCode() {
    	return 11;
    }

    @Override
    public int getActiveTaskResourceId() {
    	return R.string.SID_MSG_CONNECTION_LIVE_DATA;
    }

    @Override
    public boolean canTaskCancel() {
    	return true;
    }

	@Override
	protected void launchNotification() { 
		// no notification is sent for this task
	}

}
