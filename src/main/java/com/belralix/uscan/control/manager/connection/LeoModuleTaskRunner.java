package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoVehicleModule;

/**
 * A runner of a task on one module of the vehicle, which the {@link ConnectionManager} sets before
 * each launch.
 */
abstract class LeoModuleTaskRunner extends NativeLeoTaskRunner
{
    protected LeoVehicleModule leoModule;

    public LeoModuleTaskRunner(ConnectionManager connectionManager, boolean useNotifications)
    {
        super(connectionManager, useNotifications);
    }
}
