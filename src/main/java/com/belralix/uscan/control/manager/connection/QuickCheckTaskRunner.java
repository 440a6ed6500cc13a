/*
 * Runs a QuickCheckTask through the launch flow of NativeLeoTaskRunner. Beyond the connection
 * state check there is no precondition. When enabled, a notification is shown at launch. On a
 * non-canceled result, each delegate receives quickCheckComplete with only the result's error,
 * which may be null.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.QuickCheckTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

class QuickCheckTaskRunner extends NativeLeoTaskRunner
{
    public QuickCheckTaskRunner(ConnectionManager connectionManager, boolean useNotifications)
    {
        super(connectionManager, useNotifications);
    }

    @Override
    protected void launchNotification()
    {
        connectionManager.getPowerManager().launchConnectionActivityNotification(
                R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                R.string.SID_MSG_NOTIFICATION_QUICKCHECK_IN_PROGRESS, true);
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException
    {
        // A quick check needs no input, so only the connection state can block the launch.
        return true;
    }

    @Override
    protected void taskLaunch(Context context, UScanDevice device, VCIConnection conn) throws LeoException
    {
        // A new task is created for each launch, and this runner is set as its progress handler so
        // results reach handleMessage.
        activeNativeLeoTask = new QuickCheckTask(context, device);
        activeNativeLeoTask.setProgressHandler(this);
        UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, new VCIConnection[] { conn });
    }

    @Override
    protected void notifyManagerDelegates(boolean success, LeoException exception)
    {
        // The success flag is not passed on; delegates tell outcomes apart by the exception alone.
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
        {
            delegate.quickCheckComplete(exception);
        }
    }

    @Override
    public boolean canTaskCancel()
    {
        return true;
    }

    @Override
    public int getActiveTaskCode()
    {
        return 3;
    }

    @Override
    public int getActiveTaskResourceId()
    {
        return R.string.SID_MSG_CONNECTION_QUICKCHECK;
    }
}
