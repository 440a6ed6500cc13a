/*
 * Identifies the vehicle by running a RetrieveVehicleIDBlockTask through the VCI, retrying while
 * the vehicle answers busy or without data. onPreTaskLaunch records the start time and marks the
 * connection as having attempted identification. taskLaunch starts the native task, and
 * processVehicleTaskResult then either ends the run or schedules VehicleIdentificationRetryTask,
 * which waits and calls taskLaunch again. Between attempts only the retry task is held, so
 * isActive and cancelTask check both fields.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.RetrieveVehicleIDBlockTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VehicleCommTaskResult;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * @comment Responsible for running the vehicle id task through the vci.
 * 
 * 
 */
class VehicleIdTaskRunner extends NativeLeoTaskRunner {

    /**
     * This is the pause before each retry: 30 * 1000 = 30000 ms, or 30 seconds.
     */
    protected static final long VEHICLE_IDENTIFICATION_SLEEP_TIME_MILLISECONDS = 30 * 1000;
    /**
     * Ten minutes in nanoseconds, 600 * 1000000000 = 600000000000; the long literal keeps the
     * product from overflowing int.
     */
    protected static final long VEHICLE_IDENTIFICATION_TIMEOUT_INTERVAL_NANOSECONDS =
            10 * 60 * 1000000000l;

    protected VehicleIdentificationRetryTask activeVehicleIDRetryyTask = null;

    /**
     * Set once per run in onPreTaskLaunch; retries do not reset it, so the timeout covers all
     * attempts from the first launch.
     */
    protected long identifciationTaskStartTime = 0l;

    public VehicleIdTaskRunner(final ConnectionManager connectionMgr,
            final boolean useNotifications) {
        super(connectionMgr, useNotifications);
    }

    @Override
    public boolean canTaskCancel() {
        return true;
    }

    @Override
    public boolean isActive() {
        return (this.activeNativeLeoTask != null || this.activeVehicleIDRetryyTask != null);
    }

    @Override
    public boolean cancelTask() throws LeoException {

        boolean didCancel = false;
        if (this.isActive()) {
            didCancel = true;
            // A running native task is asked to cancel in native code, and no delegate is notified
            // here.
            if (this.activeNativeLeoTask != null) {
                this.activeNativeLeoTask.cancelTaskInNative();
            } else
                if (this.activeVehicleIDRetryyTask != null) {
                    // During the pause, cancel(false) stops the AsyncTask without interrupting its
                    // sleep, and a canceled AsyncTask never runs onPostExecute, so no relaunch
                    // follows. Delegates then get cancelOperationComplete directly, because no
                    // task result will come.
                    this.activeVehicleIDRetryyTask.cancel(false);
                    this.activeVehicleIDRetryyTask = null;

                    if (this.useNotifications)
                        this.connectionManager.getPowerManager().cancelConnectionActivityNotification();
                    
                    for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates())
                    {
                        currentDelegate.cancelOperationComplete();
                    }
                }
        }

        return didCancel;
    }

    @Override
    public int getActiveTaskCode() {
        return 4;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_VEHICLE_ID;
    }

    @Override
    protected void launchNotification() {

        this.connectionManager.getPowerManager().launchConnectionActivityNotification(
                R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                R.string.SID_MSG_NOTIFICATION_DETECTING_VEHICLE,
                true);
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException {

        this.identifciationTaskStartTime = System.nanoTime();
        this.connectionManager.getActiveConnection().setHasAttemptedVehicleId(true);
        return true;
    }

    @Override
    protected void taskLaunch(final Context applicationContext,
            final UScanDevice connectedDevice, final VCIConnection connectedVci)
            throws LeoException {

        this.activeNativeLeoTask = new RetrieveVehicleIDBlockTask(applicationContext,
                connectedDevice);
        this.activeNativeLeoTask.setProgressHandler(this);
        UScanParallelAsyncTaskExecutor.executeTask(this.activeNativeLeoTask,
                connectedVci);
    }

    @Override
    protected void
            notifyManagerDelegates(final boolean success, final LeoException error) {

        for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates())
        {
            currentDelegate.vehicleIdComplete(error);
        }
    }

    @Override
    protected void
            processVehicleTaskResult(final VehicleCommTaskResult taskResult) {

        this.setInternalTaskToNull();
        // Results that the inherited cancellation check reports as canceled skip all delegate
        // callbacks and only clear the notification.
        if (!this.checkAndNotifyWasVehicleResultCanceled(taskResult)) {
            // A completed task counts as success, while any error carried in the result is still
            // passed to the delegates.
            if (this.didVehicleCommTaskComplete(taskResult)) {
                this.processVehicleIdTaskResultInternal(true, taskResult.error);
            } else
                if (taskResult != null
                        && taskResult.error != null
                        && (taskResult.error.getStatus() == LeoStatus.BUSY || taskResult.error.getStatus() == LeoStatus.NO_DATA)) {
                    // The vehicle is busy or has no data yet: retry after a pause until the timeout
                    if (System.nanoTime() - this.identifciationTaskStartTime < VEHICLE_IDENTIFICATION_TIMEOUT_INTERVAL_NANOSECONDS) {
                        // Only BUSY or NO_DATA leads here. For example, if the first launch was 9
                        // minutes 50 seconds ago, 590 s is under the 600 s limit, so another 30 s
                        // pause and attempt follow; a check made after that attempt falls past 600
                        // s and ends the run as a timeout.
                        this.activeVehicleIDRetryyTask = new VehicleIdentificationRetryTask();
                        UScanParallelAsyncTaskExecutor.executeTask(this.activeVehicleIDRetryyTask,
                                (Void[]) null);
                    } else {
                        Log.i("UScan",
                                "ConnectionManager timed out loading VehicleIDDataBlock");
                        // A timeout reports failure with the last BUSY or NO_DATA error.
                        this.processVehicleIdTaskResultInternal(false, taskResult.error);
                    }
                } else {
                    // If taskResult is null, delegates get a null error.
                    this.processVehicleIdTaskResultInternal(false,
                            taskResult != null ? taskResult.error : null);
                }
        } else
            if (this.useNotifications)
                this.connectionManager.getPowerManager().cancelConnectionActivityNotification();
    }

    /**
     * This is the shared ending for success, failure, timeout and a failed relaunch; the manager's
     * checkForPostTaskCompleteDisconnect runs only after every delegate has heard the result.
     */
    protected void processVehicleIdTaskResultInternal(final boolean didSucceed,
            final LeoException error) {

        if (this.useNotifications)
            this.connectionManager.getPowerManager().cancelConnectionActivityNotification();

        this.notifyManagerDelegates(didSucceed, error);
        this.connectionManager.checkForPostTaskCompleteDisconnect();
    }

    private class VehicleIdentificationRetryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // If the sleep is interrupted, the pause ends early but the method still returns,
                // so onPostExecute relaunches sooner.
                Thread.sleep(VEHICLE_IDENTIFICATION_SLEEP_TIME_MILLISECONDS);
            } catch (InterruptedException ex) {
                Log.e("UScan",
                        "ConnectionManager failed sleeping during a vehicle id retry pause: "
                                + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Cleared before relaunching, so that once taskLaunch sets the new native task, the
            // retry field no longer keeps the runner active.
            VehicleIdTaskRunner.this.activeVehicleIDRetryyTask = null;
            try {
                // The relaunch uses the manager's current context, device and connection, and
                // calls taskLaunch directly, so onPreTaskLaunch does not run again.
                VehicleIdTaskRunner.this.taskLaunch(VehicleIdTaskRunner.this.connectionManager.getApplicationContext(),
                        VehicleIdTaskRunner.this.connectionManager.getActiveDevice(),
                        VehicleIdTaskRunner.this.connectionManager.getActiveConnection());
            } catch (LeoException e) {
                Log.e("UScan", "Error starting vehicle id: " + e.getMessage());
                // A failed relaunch ends the run as a failure carrying the caught error.
                VehicleIdTaskRunner.this.setInternalTaskToNull();
                VehicleIdTaskRunner.this.processVehicleIdTaskResultInternal(false, e);
            }
        }

    }

}
