/*
 * A connection listener that launches code erasing on the active VCI connection, for the module
 * that its diagnostics item names.
 */
package com.belralix.uscan.control.manager.activitylog.erasecodes;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Erases the codes of the item's module over the active VCI connection, for an activity-log process.
 */
public class EraseCodesListener extends ConnectionManagerListener {

    /**
     * Passes the task key, vehicle and item to the base listener unchanged.
     */
    public EraseCodesListener(String taskKey, Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        super(taskKey, vehicle, diagnosticsItem);
    }

    @Override
    public ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        // The item must hold a module; its id becomes the LeoVehicleModule the erase runs on. The
        // vehicle argument goes unused.
        return mConnectionStore.runEraseCodesOnActiveConnection(LeoVehicleModule.valueOf(diagnosticsItem.getModule().getId()));
    }
}
