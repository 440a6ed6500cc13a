/*
 * Runs a ReadCodesTask once a module has been set in the inherited leoModule field.
 * onPreTaskLaunch refuses to launch without a module, and otherwise selects it into a
 * ReadDTCsModuleList and clears the field. Each launch therefore uses up one module setting. When
 * enabled, a notification is shown at launch, and each non-canceled result is passed to every
 * delegate as readCodesComplete with the result's error.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.ReadDTCsModuleList;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.ReadCodesTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

class ReadCodesTaskRunner extends LeoModuleTaskRunner
{
    public ReadCodesTaskRunner(ConnectionManager connectionManager, boolean useNotifications)
    {
        super(connectionManager, useNotifications);
    }

    @Override
    protected void launchNotification()
    {
        connectionManager.getPowerManager().launchConnectionActivityNotification(
                R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                R.string.SID_MSG_NOTIFICATION_READING_CODES, true);
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException
    {
        boolean checkCanLaunch = false;
        // With no module set, the launch fails and returns the current activity state.
        if (leoModule != null)
        {
            ReadDTCsModuleList moduleList = new ReadDTCsModuleList();
            moduleList.select(leoModule);
            // The field is cleared so that the next launch needs a module to be set again.
            leoModule = null;
            checkCanLaunch = true;
        }
        return checkCanLaunch;
    }

    @Override
    protected void taskLaunch(Context context, UScanDevice device, VCIConnection conn) throws LeoException
    {
        // The task is built from context and device alone, with this runner as its progress
        // handler.
        activeNativeLeoTask = new ReadCodesTask(context, device);
        activeNativeLeoTask.setProgressHandler(this);
        UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, new VCIConnection[] { conn });
    }

    @Override
    protected void notifyManagerDelegates(boolean success, LeoException exception)
    {
        for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
        {
            // Only the exception is passed on; the success flag is dropped, and the exception is
            // null when the result carried no error.
            delegate.readCodesComplete(exception);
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
        return 7;
    }

    @Override
    public int getActiveTaskResourceId()
    {
        return R.string.SID_MSG_CONNECTION_READ_CODES;
    }
}
