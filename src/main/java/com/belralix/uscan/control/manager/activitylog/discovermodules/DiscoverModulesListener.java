/*
 * A connection listener that launches module discovery on the active VCI connection through the
 * connection store.
 */
package com.belralix.uscan.control.manager.activitylog.discovermodules;

import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Discovers the vehicle's modules over the active VCI connection, for an activity-log process.
 */
public class DiscoverModulesListener extends ConnectionManagerListener {

    /**
     * Passes the task key, vehicle and item to the base listener unchanged.
     */
    public DiscoverModulesListener(String taskKey, Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        super(taskKey, vehicle, diagnosticsItem);
    }

    /**
     * Ignores both arguments and returns the connection store's launch result as it is.
     */
    @Override
    public ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        return mConnectionStore.runDiscoverModulesOnActiveConnection();
    }
}
