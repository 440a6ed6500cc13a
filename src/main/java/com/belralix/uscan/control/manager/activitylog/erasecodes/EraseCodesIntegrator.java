/*
 * Integrates an erase-codes activity entry: onIntegrate hands off to saveToStores, which updates
 * the stored log entry for the item's module on the vehicle, passing null in place of the entry,
 * then marks the result complete with the no-codes-found message and blocks the calling thread.
 * Any exception thrown there puts the result into the error state.
 */
package com.belralix.uscan.control.manager.activitylog.erasecodes;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.activitylog.IntegrationAsyncResult;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

public class EraseCodesIntegrator implements ActivityLogEntryProcess.DVDBIntegrator{

    private ActivityLogEntryProcess mProcess;
    private IntegrationAsyncResult mResult;

    @Override
    public IntegrationAsyncResult onIntegrate(Vehicle vehicle, ActivityLogEntry entry, DiagnosticsItem item) {
        // A fresh result on each call, so a reused integrator never returns the state left by a
        // previous call.
        mResult = new IntegrationAsyncResult();
        try {
            saveToStores(vehicle, entry, item);

        } catch (Exception e) {
            mResult.setResultToErrorState();
            e.printStackTrace();
        }
        return mResult;
    }

    protected void saveToStores(Vehicle vehicle, ActivityLogEntry entry, DiagnosticsItem item) {
        Context context = ActivityLogManager.getManager(null).getContext();
        // With no context, neither the store update nor the complete state happens; the result
        // keeps the state a new IntegrationAsyncResult starts with, and the sleep below still
        // runs.
        if(context != null) {
            VehicleStore.getVehicleStore(context).updateVehicleModuleLogEntry(vehicle, item.getModule(), null);
            Resources resources = context.getResources();
            mResult.setResultToCompleteState(resources.getString(R.string.SID_MSG_NO_CODES_FOUND), "");
        }
        // Assume success and delay 3 seconds
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProcess(ActivityLogEntryProcess mProcess) {
        this.mProcess = mProcess;
    }

    @Override
    public void cleanUpFromCancel() {

    }
}
