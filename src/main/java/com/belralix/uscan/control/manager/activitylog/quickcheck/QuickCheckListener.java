/*
 * A connection listener that launches a Quick Check on the active VCI connection through the
 * connection store.
 */
package com.belralix.uscan.control.manager.activitylog.quickcheck;

import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Runs a Quick Check over the active VCI connection, for an activity-log process.
 */
public class QuickCheckListener extends ConnectionManagerListener {

    /**
     * Passes the task key, vehicle and item to the base listener unchanged.
     */
    public QuickCheckListener(String taskKey, Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        super(taskKey, vehicle, diagnosticsItem);
    }

    @Override
    public ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        // Ignores both arguments and returns the connection store's launch result as it is.
        return mConnectionStore.runQuickCheckOnActiveConnection();
    }
}
