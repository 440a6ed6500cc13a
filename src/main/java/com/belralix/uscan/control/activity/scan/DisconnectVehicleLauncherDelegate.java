package com.belralix.uscan.control.activity.scan;

/**
 * Notified by DisconnectVehicleLauncher once it has cleared the identified vehicle.
 */
public interface DisconnectVehicleLauncherDelegate
{
	void vehicleDisconnectionLaunched();
}
