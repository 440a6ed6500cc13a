/*
 * A connection listener that launches a code read on the active VCI connection, for the module
 * that its diagnostics item names.
 */
package com.belralix.uscan.control.manager.activitylog.readcodes;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Reads the codes of the item's module over the active VCI connection, for an activity-log process.
 */
public class ReadCodesListener extends ConnectionManagerListener {

    /**
     * Passes the task key, vehicle and item to the base listener unchanged.
     */
    public ReadCodesListener(String taskKey, Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        super(taskKey, vehicle, diagnosticsItem);
    }

    @Override
    public ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        // The item must hold a module; its id becomes the LeoVehicleModule the read runs on. The
        // vehicle argument goes unused.
        return mConnectionStore.runReadCodesOnActiveConnection(LeoVehicleModule.valueOf(diagnosticsItem.getModule().getId()));
    }
}
