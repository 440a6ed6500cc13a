/*
 * Runs VSA calibration over an existing VCI connection. taskLaunch creates a CalibrateVSATask for
 * the device, makes this runner its progress handler and submits it, with the connection, to the
 * parallel executor. The task reports itself as not cancellable, and completion is forwarded to
 * every ConnectionManager delegate through calibrateVSAComplete.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.CalibrateVSATask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Runner to handle the VSA calibration operation.
 *
 */
public class CalibrateVSARunner extends LeoModuleTaskRunner {
    /**
     * Simple constructor.
     *
     * @param manager The {@link ConnectionManager} using this
     *                {@link ConnectionTaskRunnerBase}.
     */
    public CalibrateVSARunner(ConnectionManager manager,boolean IsCommWithTroubleCodesMCM) {
        super(manager,IsCommWithTroubleCodesMCM);
    }

    @Override
    protected void notifyManagerDelegates(boolean isCommWithTroubleCodesMCM, LeoException exception) {
        // The trouble-codes flag is not used here, and every delegate gets the same exception
        // argument, whether or not it is null.
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
            delegate.calibrateVSAComplete(exception);
        }
    }

    @Override
    protected void launchNotification() {
        connectionManager.getPowerManager()
                .launchConnectionActivityNotification(
                        R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                        R.string.SID_MSG_NOTIFICATION_CALIBRATING_VSA, true);
    }

    @Override
    public boolean canTaskCancel() {
        // This task cannot be cancelled.
        return false;
    }

    @Override
    protected void taskLaunch(Context context, UScanDevice uScanDevice, VCIConnection connection) throws LeoException {
        // The inherited activeNativeLeoTask field is set to this new task before it runs, so the
        // runner keeps a reference to it.
        activeNativeLeoTask = new CalibrateVSATask(context, uScanDevice);
        activeNativeLeoTask.setProgressHandler(this);
        UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask,connection);
    }

    @Override
    public int getActiveTaskCode() {
        return 12;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_VSA_CALIBRATION;
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException {
        return true;
    }
}
