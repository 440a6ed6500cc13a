package com.belralix.uscan.control.event;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts that ask the vehicle profile to select, or to remove, a vehicle.
 */
public class VehicleProfileNavigationEvent {

	public static final String ACTION_CHANGE_VEHICLE = "CHANGE_VEHICLE";
	public static final String ACTION_REMOVE_SELECTED_VEHICLE = "REMOVE_SELECTED_VEHICLE";
	public static final String KEY_CHANGE_VEHICLE = "CHANGE_VEHICLE_KEY";
	/** Held only by this app (signature level), so no other app can send or receive its navigation broadcasts. */
	public static final String PERMISSION_NAVIGATION = "com.belralix.uscan.permission.NAVIGATION";

	public static void broadcastSetVehicleIntent(Context context, int vehicleId) {
		broadcast(context, ACTION_CHANGE_VEHICLE, vehicleId);
	}

	public static void broadcastRemoveVehicleIntent(Context context, int vehicleId) {
		broadcast(context, ACTION_REMOVE_SELECTED_VEHICLE, vehicleId);
	}

	private static void broadcast(Context context, String action, int vehicleId) {
		Intent intent = new Intent(action);
		intent.putExtra(KEY_CHANGE_VEHICLE, vehicleId);
		context.sendBroadcast(intent, PERMISSION_NAVIGATION);
	}
}
