/*
 * Saves a vehicle ID data block as the connected device's permanent vehicle ID. A caller stores
 * the block with setDataBlock, and onPreTaskLaunch commits it and then drops it. taskLaunch then
 * starts a SetPermanentVehicleIDTask on the parallel executor, with this runner as its progress
 * handler. notifyManagerDelegates reports the outcome to every delegate through
 * setPermanentVehicleIdComplete. canTaskCancel answers false, and a notification is raised while
 * the task runs.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.SetPermanentVehicleIDTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * @comment Sets the permanent vehicle id for the connected device
 * 
 * 
 */
class SetPermanentVehicleIdTaskRunner extends NativeLeoTaskRunner {

    /**
     * Held only until the next launch, because onPreTaskLaunch clears it after committing.
     */
    private VehicleIDDataBlock dataBlock;

    public VehicleIDDataBlock getDataBlock() {
        return dataBlock;

    }

    public void setDataBlock(final VehicleIDDataBlock dataBlock) {
        this.dataBlock = dataBlock;
    }

    public SetPermanentVehicleIdTaskRunner(final ConnectionManager connectionMgr,
            final boolean useNotifications) {
        super(connectionMgr, useNotifications);
    }

    @Override
    public int getActiveTaskCode() {
        return 12;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_VEHICLE_SAVE;
    }

    @Override
    public boolean canTaskCancel() {
        return false;
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException {

        boolean didCommit = false;
        // Returns true only when a block was waiting; a second launch without a new setDataBlock
        // call finds null and returns false without committing anything.
        if (this.dataBlock != null) {
            this.dataBlock.commit();
            // Clearing the field keeps the same block from being committed twice.
            this.dataBlock = null;
            didCommit = true;
        }

        return didCommit;
    }

    @Override
    protected void taskLaunch(final Context applicationContext,
            final UScanDevice connectedDevice, final VCIConnection connectedVci)
            throws LeoException {

        this.activeNativeLeoTask = new SetPermanentVehicleIDTask(
                applicationContext,
                connectedDevice);
        this.activeNativeLeoTask.setProgressHandler(this);
        UScanParallelAsyncTaskExecutor.executeTask(
                this.activeNativeLeoTask,
                connectedVci);
    }

    @Override
    protected void launchNotification() {

        this.connectionManager.getPowerManager().launchConnectionActivityNotification(
                R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                R.string.SID_MSG_NOTIFICATION_SAVING_VEHICLE,
                true);
    }

    @Override
    protected void
            notifyManagerDelegates(final boolean success, final LeoException error) {

        // The success flag is not passed on, so delegates judge the outcome only by whether error
        // is null.
        for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates())
        {
            currentDelegate.setPermanentVehicleIdComplete(error);
        }
    }
}
