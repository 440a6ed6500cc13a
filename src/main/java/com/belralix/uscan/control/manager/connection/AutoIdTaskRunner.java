/*
 * Runs vehicle auto identification (detection) over an existing VCI connection as a connection
 * task runner. taskLaunch builds a ConstructVehicleIDBlockTask for the device, makes this runner
 * its progress handler and hands it, with the connection, to the parallel executor. The other
 * overrides supply the running notification, the status message and code, and allow cancelling.
 * Completion is reported to every ConnectionManager delegate through autoIdComplete.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.ConstructVehicleIDBlockTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Runner to handle the auto ID (vehicle detection) operation.
 *
 */
class AutoIdTaskRunner extends NativeLeoTaskRunner {

    /**
     * Simple constructor.
     *
     * @param manager The {@link com.belralix.uscan.control.manager.connection.ConnectionManager} using this
     *                {@link com.belralix.uscan.control.manager.connection.ConnectionTaskRunnerBase}.
     */
    public AutoIdTaskRunner(ConnectionManager manager, boolean isCommWithTroubleCodesMCM) {
        super(manager,isCommWithTroubleCodesMCM);
    }

    @Override
    protected void notifyManagerDelegates(boolean isCommWithTroubleCodesMCM, LeoException exception ) {
        // The trouble-codes flag is ignored here, and every registered delegate receives the same
        // exception argument, null or not.
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
            delegate.autoIdComplete(exception);
        }
    }

    @Override
    protected void launchNotification() {
        connectionManager.getPowerManager()
                .launchConnectionActivityNotification(
                        R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                        R.string.SID_MSG_NOTIFICATION_DETECTING_VEHICLE, true);
    }

    @Override
    public boolean canTaskCancel() {
        return true;
    }

    @Override
    protected void taskLaunch(Context Context, UScanDevice uScanDevice, VCIConnection connection) throws LeoException {
        activeNativeLeoTask = new ConstructVehicleIDBlockTask(Context, uScanDevice);
        // Progress callbacks come back to this runner, so it is attached before the task is
        // submitted for asynchronous execution.
        activeNativeLeoTask.setProgressHandler(this);
        UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask,connection);
    }

    @Override
    public int getActiveTaskCode() {
        return 5;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_AUTO_ID;
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException {
        return true;
    }
}
