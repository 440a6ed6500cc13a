/*
 * Loads firmware onto the active device and, after a successful load, reconnects. A launch checks
 * the connection state, shows a notification, clears the device's deferred-update fields and saves
 * them, marks the connection state as changing, stops the ping thread and starts LoadProgram with
 * this handler as its message target. LoadProgram's result message goes to handleMessage and then
 * processLoadProgramTaskResult, which undoes the launch state, tells delegates and closes the
 * connection. On success, a reconnect is posted 3500 ms later.
 */
package com.belralix.uscan.control.manager.connection;

import android.os.Message;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.LoadProgram;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

public class LoadProgramRunner extends ConnectionHandler
{
    /**
     * Non-null only from launch until a result message or cancelTask; isActive depends on it.
     */
    private LoadProgram activeLoadProgramTask;

    public LoadProgramRunner(ConnectionManager connectionManager)
    {
        super(connectionManager);
    }

    @Override
    public boolean cancelTask() throws LeoException
    {
        boolean checkCanCancel = isActive();

        if(checkCanCancel)
        {
            // Cancels without interrupting the running task, and drops the reference so isActive
            // turns false at once.
            activeLoadProgramTask.cancel(false);
            activeLoadProgramTask = null;
            connectionManager.getPowerManager().cancelConnectionActivityNotification();
        }

        return checkCanCancel;
    }

    @Override
    public boolean isActive()
    {
        return (activeLoadProgramTask != null);
    }

    @Override
    public boolean canTaskCancel()
    {
        // Status consumers are told the firmware load cannot be canceled.
        return false;
    }

    @Override
    public int getActiveTaskCode()
    {
        return 2;
    }

    @Override
    public int getActiveTaskResourceId()
    {
        return R.string.SID_MSG_CONNECTION_FIRMWARE;
    }

    @Override
    public void handleMessage(Message msg)
    {
        Log.d("UScan", "LoadProgramRunner.handleMessage: " + msg.what);

        // The three messages map to (success, failed) as follows: success gives (true, false),
        // normal failure gives (false, false) and terminal failure gives (false, true). Any other
        // message code is only logged.
        if(msg.what == LoadProgram.MSG_SUCCESS)
        {
            processLoadProgramTaskResult(true, false);
        }
        else if(msg.what == LoadProgram.MSG_FAILED_NORMAL)
        {
            processLoadProgramTaskResult(false, false);
        }
        else if(msg.what == LoadProgram.MSG_FAILED_TERMINAL)
        {
            processLoadProgramTaskResult(false, true);
        }
    }

    public ConnectionTaskLaunchResult loadProgramOntoActiveDevice(FirmwareUpdateInfo.FirmwareFileProvider firmwareFileProvider)
    {
        ConnectionActivityState activityState = connectionManager.getConnectionActivityState();
        int connState = activityState.getConnectionStateCode();

        // Launch is allowed in three active states, including ones that need an update or have an
        // invalid Leo, whereas NativeLeoTaskRunner launches only in ACTIVE_AVAILABLE.
        boolean checkCanLaunch = (connState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE || connState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE || connState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO);

        ConnectionTaskLaunchResult launchResult = null;

        if(checkCanLaunch)
        {
            connectionManager.getPowerManager().launchConnectionActivityNotification(
                    R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                    R.string.SID_MSG_NOTIFICATION_UPDATING_FIRMWARE, true);

            launchResult = new ConnectionTaskLaunchResult(true, null);
            FirmwareUpdateInfo fwInfo = connectionManager.getPreferencesStore().getAvailableFirmwareUpdateInfo();
            UScanDevice device = connectionManager.getActiveDevice();

            // The deferral is cleared and saved before the load starts, so the stored device no
            // longer records a deferred update.
            device.updateDeferred = false;
            device.deferredAppMajor = -1;
            device.deferredAppMinor = -1;

            connectionManager.getDeviceManager().getDeviceStore().updateDevice(device);
            // This flag stays set for the whole load and is cleared first thing in
            // processLoadProgramTaskResult.
            connectionManager.setConnectionStateChangingInternal(true);

            VCIConnection vciConn = connectionManager.getActiveConnection();
            // The ping thread is stopped before the connection is handed to LoadProgram.
            vciConn.killPingThread();
            // Passing this as the handler is what routes LoadProgram's result messages to
            // handleMessage.
            LoadProgram.Parameters parameters = new LoadProgram.Parameters(vciConn, device,
                    firmwareFileProvider, this, fwInfo, false);

            activeLoadProgramTask = new LoadProgram();
            UScanParallelAsyncTaskExecutor.executeTask(activeLoadProgramTask, new LoadProgram.Parameters[] {parameters});
        }
        else
        {
            launchResult = new ConnectionTaskLaunchResult(false, activityState);
        }

        return launchResult;
    }

    private void processLoadProgramTaskResult(boolean success, boolean failed)
    {
        // The notification, task reference and state-changing flag are reset before delegates are
        // called, whatever the outcome.
        connectionManager.getPowerManager().cancelConnectionActivityNotification();
        activeLoadProgramTask = null;
        connectionManager.setConnectionStateChangingInternal(false);

        Log.d("UScan", "LoadProgramRunner:  program load complete: " + success);

        if(success)
        {
            UScanDevice uScanDevice = connectionManager.getActiveDevice();

            // The stored version fields are set to -1 and the below-threshold flag is cleared,
            // then the device is saved.
            uScanDevice.appMajor = -1;
            uScanDevice.appMinor = -1;
            uScanDevice.belowRequiredFirmwareThreshold = false;

            connectionManager.getDeviceManager().getDeviceStore().updateDevice(uScanDevice);

            for(ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
            {
                // On this path failed is always false, since only MSG_SUCCESS leads here.
                delegate.loadProgramComplete(true, failed);
            }

            connectionManager.closeDeviceConnection(false);
            // The connection is closed first; OpenConnectionRunnable then reconnects 3500 ms later
            // through this handler.
            postDelayed(new OpenConnectionRunnable(), 3500);
        }
        else
        {
            for(ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
            {
                delegate.loadProgramComplete(false, failed);
            }

            // After a failed load the connection is closed and no reconnect is scheduled.
            connectionManager.closeDeviceConnection(false);
        }
    }

    private class OpenConnectionRunnable implements Runnable
    {
        @Override
        public void run()
        {
            connectionManager.attemptDeviceConnectionAndReportStatus();
        }
    }
}
