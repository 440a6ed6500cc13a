/*
 * Launches a SetSerialNumberTask on the active connection and resolves it in handleMessage. The
 * new number is placed in the shared active device before the task runs, and the prior value is
 * kept aside for a rollback. The running notification shown at launch is cancelled once the reply
 * arrives.
 */
package com.belralix.uscan.control.manager.connection;

import android.os.Message;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.DirectVCITask;
import com.belralix.vcicomm.SetSerialNumberTask;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Writes a serial number to the active VCI and tells the delegates through setSerialNumberComplete.
 * The active device keeps the number, and the store has it, only when the VCI took it.
 */
class SetSerialNumberTaskRunner extends WriteVciTaskRunner
{
    /**
     * This field is set at each launch. It may hold null if the device had no number, and a failed
     * write then restores that null.
     */
    private String previousSerialNum;

    public SetSerialNumberTaskRunner(ConnectionManager connectionManager)
    {
        super(connectionManager);
    }

    public ConnectionTaskLaunchResult runSetSerialNumberOnActiveConnection(String serialNum)
    {
        ConnectionActivityState activityState = connectionManager.getConnectionActivityState();
        // Unless the state is ACTIVE_AVAILABLE, the caller gets false and the current state, and
        // the device is left untouched.
        if (activityState.getConnectionStateCode() != ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)
            return new ConnectionTaskLaunchResult(false, activityState);

        connectionManager.getPowerManager().launchConnectionActivityNotification(
                R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                R.string.SID_MSG_NOTIFICATION_UPDATING_FIRMWARE, true);

        // SetSerialNumberTask writes the number that the device holds.
        UScanDevice device = connectionManager.getActiveDevice();
        // The old number is kept before the field is replaced, because handleMessage needs it if
        // the VCI rejects the write.
        previousSerialNum = device.serialNum;
        device.serialNum = serialNum;

        DirectVCITask.Parameters parameters = new DirectVCITask.Parameters();
        parameters.connection = connectionManager.getActiveConnection();
        parameters.device = device;
        parameters.responseHandler = this;
        activeWriteTask = new SetSerialNumberTask();
        // The task runs off the calling thread, and its reply reaches handleMessage through
        // responseHandler.
        UScanParallelAsyncTaskExecutor.executeTask(activeWriteTask, parameters);
        return new ConnectionTaskLaunchResult(true, null);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The write is over whatever its outcome, so the reference is cleared before anything
        // else.
        activeWriteTask = null;
        connectionManager.getPowerManager().cancelConnectionActivityNotification();

        // Only RESULT_SUCCESS counts as success, and any other code is treated as a failure.
        boolean success = (msg.what == DirectVCITask.RESULT_SUCCESS);
        UScanDevice device = connectionManager.getActiveDevice();
        // With no active device at reply time, both the store update and the rollback are skipped.
        if (device != null)
        {
            if (success)
                connectionManager.getDeviceManager().getDeviceStore().updateDevice(device);
            else
                device.serialNum = previousSerialNum;
        }

        // Each delegate hears the result even when the device was missing.
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
        {
            delegate.setSerialNumberComplete(success);
        }
        // This runs only after all delegates have been notified.
        connectionManager.checkForPostTaskCompleteDisconnect();
    }
}
