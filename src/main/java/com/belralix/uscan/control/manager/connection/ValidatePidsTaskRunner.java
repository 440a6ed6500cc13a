/*
 * Runs a ValidatePIDsTask on the connected device and reports its result to every manager
 * delegate. No notification is raised, onPreTaskLaunch does no setup and returns true, and the
 * task can be canceled.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.ValidatePIDsTask;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * @comment Runs the vci task that validates a vehicle's PIDs
 * 
 * 
 */
class ValidatePidsTaskRunner extends NativeLeoTaskRunner {

    public ValidatePidsTaskRunner(final ConnectionManager connectionMgr,
            final boolean useNotifications) {
        super(connectionMgr, useNotifications);
    }

    @Override
    public boolean canTaskCancel() {
        return true;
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
    protected void launchNotification() {
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException {
        return true;

    }

    @Override
    protected void taskLaunch(final Context applicationContext,
            final UScanDevice connectedDevice, final VCIConnection connectedVci)
            throws LeoException {

        // A new task object is built for each launch, and this runner receives its progress.
        this.activeNativeLeoTask = new ValidatePIDsTask(applicationContext,
                connectedDevice);
        this.activeNativeLeoTask.setProgressHandler(this);
        UScanParallelAsyncTaskExecutor.executeTask(this.activeNativeLeoTask,
                connectedVci);
    }

    @Override
    protected void
            notifyManagerDelegates(final boolean success, final LeoException error) {

        // The static ConnectionManager.FLAG_CUSTOM picks the callback: when it is true every
        // delegate gets validatePidsCompleteCustom, otherwise validatePidsComplete, and each
        // receives the same error.
        for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates())
        {
            if (!ConnectionManager.FLAG_CUSTOM)
                currentDelegate.validatePidsComplete(error);

            else
                currentDelegate.validatePidsCompleteCustom(error);

        }
        // Resetting the flag after the loop makes a custom request apply to one completion only;
        // the next validation reports through validatePidsComplete unless the flag is set again
        // before that run finishes.
        ConnectionManager.FLAG_CUSTOM = false;
    }
}
