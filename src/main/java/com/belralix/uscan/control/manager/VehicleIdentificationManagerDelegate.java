package com.belralix.uscan.control.manager;

import com.belralix.uscan.model.Vehicle;

import java.util.List;

/**
 * Told when identification of the connected vehicle starts and ends, and when it is gone.
 */
public interface VehicleIdentificationManagerDelegate {
	void vehicleIdInitiated();

	/**
	 * @param vehicle the garage vehicle matched, or null
	 * @param matchingVehicles the garage vehicles that may be it when the match is not certain, or null
	 */
	void vehicleIdComplete(Vehicle vehicle, List<Vehicle> matchingVehicles);

	void vehicleDisconnected(boolean requiresPrompting);
}
