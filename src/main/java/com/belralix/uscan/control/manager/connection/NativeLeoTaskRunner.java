/*
 * Launches one NativeLeoTask on the active connection and tracks it until its result arrives. A
 * launch needs ACTIVE_AVAILABLE, then the subclass's onPreTaskLaunch, then the optional
 * notification, then taskLaunch, which must set activeNativeLeoTask and point the task's progress
 * handler at this runner. isActive and cancelTask depend only on that field, which
 * setInternalTaskToNull clears when a result is handled. A LeoException during launch runs the
 * result path with a null result and returns a failure.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.vcicomm.NativeLeoTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

abstract class NativeLeoTaskRunner extends NativeLeoTaskResponseHandler
{
    /**
     * Set by each subclass's taskLaunch and cleared when the result is processed.
     */
    protected NativeLeoTask activeNativeLeoTask = null;

    public NativeLeoTaskRunner(ConnectionManager connectionManager, boolean useNotifications)
    {
        super(connectionManager, useNotifications);
    }

    @Override
    public boolean isActive()
    {
        return (activeNativeLeoTask != null);
    }

    @Override
    public boolean cancelTask() throws LeoException
    {
        boolean checkCanCancel = isActive();

        if (checkCanCancel)
        {
            // The cancel request goes to the native task, but the reference stays until the
            // canceled result arrives and processVehicleTaskResult clears it.
            activeNativeLeoTask.cancelTaskInNative();
        }

        return checkCanCancel;
    }

    @Override
    protected void setInternalTaskToNull()
    {
        activeNativeLeoTask = null;
    }

    public ConnectionTaskLaunchResult runTaskOnActiveConnection(Context context, UScanDevice device,
            VCIConnection conn)
    {
        ConnectionActivityState activityState = connectionManager.getConnectionActivityState();
        int connState = activityState.getConnectionStateCode();

        // Only ACTIVE_AVAILABLE allows a launch; any other state is returned in the failure
        // result.
        boolean checkCanLaunch = (connState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE);
        ConnectionTaskLaunchResult launchResult = null;

        try
        {
            if (checkCanLaunch)
            {
                // The subclass can still refuse the launch, for example when its required input is
                // not set.
                checkCanLaunch = onPreTaskLaunch();

                if (checkCanLaunch)
                {
                    if (useNotifications)
                        launchNotification();

                    // The success result is built before taskLaunch; if taskLaunch throws, the
                    // catch block replaces it with a failure.
                    launchResult = new ConnectionTaskLaunchResult(true, null);

                    taskLaunch(context, device, conn);
                }
                else
                {
                    launchResult = new ConnectionTaskLaunchResult(false, activityState);
                }
            }
            else
            {
                launchResult = new ConnectionTaskLaunchResult(false, activityState);
            }
        }
        catch (LeoException e)
        {
            Log.e("UScan", "Error starting erase codes: "
                            + e.getMessage());
            // A null result counts as neither canceled nor completed, so delegates get
            // notifyManagerDelegates(false, null), and the disconnect check still runs.
            processVehicleTaskResult(null);
            // The failure result carries the activity state read before the launch attempt.
            launchResult = new ConnectionTaskLaunchResult(false, activityState);
        }

        return launchResult;
    }

    /**
     * Follows exactly the same steps and returns the same results as runTaskOnActiveConnection.
     */
    public ConnectionTaskLaunchResult runTaskOnActiveConnectionGet(Context context, UScanDevice device,
            VCIConnection conn)
    {
        ConnectionActivityState activityState = connectionManager.getConnectionActivityState();
        int connState = activityState.getConnectionStateCode();

        boolean checkCanLaunch = (connState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE);
        ConnectionTaskLaunchResult launchResult = null;

        try
        {
            if (checkCanLaunch)
            {
                checkCanLaunch = onPreTaskLaunch();

                if (checkCanLaunch)
                {
                    if (useNotifications)
                        launchNotification();

                    launchResult = new ConnectionTaskLaunchResult(true, null);

                    taskLaunch(context, device, conn);
                }
                else
                {
                    launchResult = new ConnectionTaskLaunchResult(false, activityState);
                }
            }
            else
            {
                launchResult = new ConnectionTaskLaunchResult(false, activityState);
            }
        }
        catch (LeoException e)
        {
            Log.e("UScan", "Error starting erase codes: "
                            + e.getMessage());
            processVehicleTaskResult(null);
            launchResult = new ConnectionTaskLaunchResult(false, activityState);
        }

        return launchResult;
    }

    protected abstract void launchNotification();

    /**
     * Return false to refuse the launch; a thrown LeoException goes through the failure path.
     */
    protected abstract boolean onPreTaskLaunch() throws LeoException;

    /**
     * Must create the task, assign activeNativeLeoTask, set this as progress handler and start the
     * task on conn.
     */
    protected abstract void taskLaunch(Context context, UScanDevice device, VCIConnection conn)
            throws LeoException;
}
