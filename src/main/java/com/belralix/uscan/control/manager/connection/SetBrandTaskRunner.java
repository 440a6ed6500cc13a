/*
 * Launches a SetBrandTask on the active connection and settles its outcome when the reply reaches
 * handleMessage. The new brand is written into the shared active device before the task starts,
 * and previousBrand keeps the old value in case it must be undone. The activity notification
 * raised at launch is cancelled on reply, whatever the result.
 */
package com.belralix.uscan.control.manager.connection;

import android.os.Message;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.DirectVCITask;
import com.belralix.vcicomm.SetBrandTask;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Writes a brand to the active VCI and tells the delegates through setBrandComplete. The active
 * device keeps the brand, and the store has it, only when the VCI took it.
 */
class SetBrandTaskRunner extends WriteVciTaskRunner
{
    /**
     * Overwritten at each launch and read in handleMessage, so it only ever holds the brand from
     * before the latest launch.
     */
    private int previousBrand;

    public SetBrandTaskRunner(ConnectionManager connectionManager)
    {
        super(connectionManager);
    }

    public ConnectionTaskLaunchResult runSetBrandOnActiveConnection(int brand)
    {
        ConnectionActivityState activityState = connectionManager.getConnectionActivityState();
        // In any other state the call returns false with the current state, and nothing is changed
        // or launched.
        if (activityState.getConnectionStateCode() != ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)
            return new ConnectionTaskLaunchResult(false, activityState);

        connectionManager.getPowerManager().launchConnectionActivityNotification(
                R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                R.string.SID_MSG_NOTIFICATION_UPDATING_FIRMWARE, true);

        // SetBrandTask writes the brand that the device holds.
        UScanDevice device = connectionManager.getActiveDevice();
        // This is saved before the overwrite so that a failed write can restore the device's old
        // brand.
        previousBrand = device.brand;
        device.brand = brand;

        DirectVCITask.Parameters parameters = new DirectVCITask.Parameters();
        parameters.connection = connectionManager.getActiveConnection();
        parameters.device = device;
        parameters.responseHandler = this;
        activeWriteTask = new SetBrandTask();
        // The call returns at once. The task runs on the parallel executor, and its result comes
        // back later as a Message to handleMessage because responseHandler is this runner.
        UScanParallelAsyncTaskExecutor.executeTask(activeWriteTask, parameters);
        return new ConnectionTaskLaunchResult(true, null);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The task has ended whether or not it succeeded, so the reference is dropped first.
        activeWriteTask = null;
        connectionManager.getPowerManager().cancelConnectionActivityNotification();

        // Every result code other than RESULT_SUCCESS counts as failure.
        boolean success = (msg.what == DirectVCITask.RESULT_SUCCESS);
        UScanDevice device = connectionManager.getActiveDevice();
        // If there is no active device when the reply arrives, nothing is stored or restored, but
        // the delegates are still told.
        if (device != null)
        {
            if (success)
                connectionManager.getDeviceManager().getDeviceStore().updateDevice(device);
            else
                device.brand = previousBrand;
        }

        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
        {
            delegate.setBrandComplete(success);
        }
        // This is the last step, taken only after every delegate has the result.
        connectionManager.checkForPostTaskCompleteDisconnect();
    }
}
