/*
 * Subclasses supply setInternalTaskToNull and notifyManagerDelegates. The type of msg.obj decides
 * the path: a status object becomes a progress report to all delegates. A result object runs the
 * completion sequence: cancel the notification if enabled, clear the subclass's task, report
 * either a cancel or a completion, then let the manager check whether to disconnect.
 */
package com.belralix.uscan.control.manager.connection;

import android.os.Message;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VehicleCommTaskResult;
import com.belralix.vcicomm.VehicleCommTaskStatus;

/**
 * Handles progress and result messages from native vehicle communication tasks.
 *
 */
abstract class NativeLeoTaskResponseHandler extends ConnectionHandler
{
    protected boolean useNotifications;

    public NativeLeoTaskResponseHandler(ConnectionManager connectionManager, boolean useNotifications)
    {
        super(connectionManager);
        this.useNotifications = useNotifications;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Messages whose obj is neither type, null included, are ignored.
        if (msg.obj instanceof VehicleCommTaskStatus)
        {
            processVehicleTaskProgress((VehicleCommTaskStatus) msg.obj);
        }
        else if (msg.obj instanceof VehicleCommTaskResult)
        {
            processVehicleTaskResult((VehicleCommTaskResult) msg.obj);
        }
    }

    protected void processVehicleTaskProgress(VehicleCommTaskStatus vehicleTaskStatus)
    {
        // Progress is always reported as ACTIVE_UNAVAILABLE with this runner's task code, resource
        // id and cancel flag, plus the status carried by the native task.
        ConnectionActivityState activityState = new ConnectionActivityState(
                ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE, getActiveTaskCode(),
                getActiveTaskResourceId(), canTaskCancel(), vehicleTaskStatus.status);

        notifyProgressDelegates(activityState);
    }
    
    protected void notifyProgressDelegates(ConnectionActivityState activityState)
    {
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
        {
            delegate.activeTaskProgress(activityState);
        }
    }

    protected void processVehicleTaskResult(VehicleCommTaskResult vehicleTaskResult)
    {
        if (useNotifications)
            connectionManager.getPowerManager().cancelConnectionActivityNotification();
        // The task is cleared before any delegate is called, so isActive is already false when
        // delegates react.
        setInternalTaskToNull();

        // A canceled result sends cancelOperationComplete and skips the completion callback.
        if (!checkAndNotifyWasVehicleResultCanceled(vehicleTaskResult))
        {
            // Status 2 gives true. Any other status, or a null result as passed from a failed
            // launch, gives false with the result's error, or null when there is no result.
            boolean checkCommandSuccess = didVehicleCommTaskComplete(vehicleTaskResult);
            notifyManagerDelegates(checkCommandSuccess,
                    vehicleTaskResult != null ? vehicleTaskResult.error : null);
        }

        // Runs after every result, whether canceled, completed or failed.
        connectionManager.checkForPostTaskCompleteDisconnect();
    }

    protected boolean checkAndNotifyWasVehicleResultCanceled(VehicleCommTaskResult vehicleTaskResult)
    {
        boolean checkCanceled = false;

        // status 1: task was canceled
        if (vehicleTaskResult != null && vehicleTaskResult.status == 1)
        {
            checkCanceled = true;

            for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
            {
                delegate.cancelOperationComplete();
            }
        }

        return checkCanceled;
    }

    protected boolean didVehicleCommTaskComplete(VehicleCommTaskResult vehicleTaskResult)
    {
        // status 2: task completed
        return (vehicleTaskResult != null && vehicleTaskResult.status == 2);
    }

    protected abstract void setInternalTaskToNull();

    protected abstract void notifyManagerDelegates(boolean taskCompleted, LeoException e);
}
