/*
 * Reuses the shared DTC-code integration for read codes, adding a per-module log entry update when
 * saving and a complete result that carries the module's icon resource name.
 */
package com.belralix.uscan.control.manager.activitylog.readcodes;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.DTCCodeIntegrator;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;

/**
 * ReadCodesIntegrator is the implementation of {@link com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess.DVDBIntegrator}
 * for reading codes.
 */
public class ReadCodesIntegrator extends DTCCodeIntegrator {

    @Override
    protected void saveToStores(Vehicle vehicle, ActivityLogEntry entry, DiagnosticsItem item)
    {
        // The parent's store work runs first; then the vehicle's module record is given this
        // entry, where the erase integrator passes null.
        super.saveToStores(vehicle, entry, item);
        VehicleStore.getVehicleStore(ActivityLogManager.getManager(null).getContext()).updateVehicleModuleLogEntry(vehicle, item.getModule(), entry);
    }

    @Override
    protected void processAdditionalData(DiagnosticsItem item) throws Exception {

    }

    @Override
    protected void setAsyncResultData(DiagnosticsItem item, String description) throws Exception {
        Context context = ActivityLogManager.getManager(null).getContext();
        DiagnosticsModule module = DiagnosticsItemStore.getDiagnosticsItemStore(context).getModuleByItem(item);
        // An id of 0 or less is taken as no icon, and the result gets an empty string instead.
        if(module.getIconResourceId() > 0) {
            Resources resources = context.getResources();
            mResult.setResultToCompleteState(description, parseDrawableResourceName(resources.getResourceName(module.getIconResourceId())));
        } else
            mResult.setResultToCompleteState(description, "");
    }

    // Strips the "package:type/" prefix from a resource name
    private String parseDrawableResourceName(String drawablePath) {
        // Android resource names take the form package:type/entry, so "pkg:drawable/icon" becomes
        // "icon"; with no slash, indexOf gives -1 and the whole string is returned.
        int index = drawablePath.indexOf("/");
        return drawablePath.substring(index + 1);
    }
}
