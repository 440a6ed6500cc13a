package com.belralix.uscan.control.activity.scan;

/**
 * Notified by VehicleIdentificationLauncher once it has started vehicle identification.
 */
public interface VehicleIdentificationLauncherDelegate
{
	void vehicleIdentificationLaunched();
}
