/*
 * Keeps one static receiver for the two navigation actions, registered with the navigation
 * permission, and passes each broadcast to the single static listener. When no listener is set,
 * the broadcast is stored, and setListener hands it to the next non-null listener and clears it.
 * Both actions reach the listener through the same call.
 */
package com.belralix.uscan.control.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belralix.uscan.control.interfaces.FragmentBroadcastListener;

/**
 * Carries the diagnostics navigation broadcasts of the diagnostics pages to the one listening
 * shell. A broadcast that arrives while no listener is set is kept and handed to the next one.
 */
public class DiagnosticsNavigationEvent extends BroadcastReceiver {

	public static enum DesiredDestination {
		Root,
		General,
		ReadCodes,
		EraseCodes,
		ModuleLookup,
		SingleCode,
		QuickCheck,
		IMMonitors,
		FutureFunctionality,
		CodeLookup,
		Custom,
		DataStream
	}

	public static final String ACTION_NAVIGATE_BY_SELECTED_ITEM = "NAVIGATE_BY_SELECTED_ITEM";
	public static final String ACTION_CLEAR_NAVIGATE_BY_SELECTED_ITEM = "CLEAR_NAVIGATE_BY_SELECTED_ITEM";

	private static DiagnosticsNavigationEvent sReceiver;
	private static FragmentBroadcastListener sListener;
	private static Intent sOutstandingIntent;

	public static void registerReceiver(Context context) {
		// Repeat calls do nothing while a receiver is registered; unRegisterReceiver clears it so
		// the next call registers afresh.
		if (sReceiver == null) {
			sReceiver = new DiagnosticsNavigationEvent();
			IntentFilter filter = new IntentFilter(ACTION_NAVIGATE_BY_SELECTED_ITEM);
			filter.addAction(ACTION_CLEAR_NAVIGATE_BY_SELECTED_ITEM);
			context.registerReceiver(sReceiver, filter, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION, null);
		}
	}

	public static void unRegisterReceiver(Context context) {
		if (sReceiver != null) {
			context.unregisterReceiver(sReceiver);
			sReceiver = null;
		}
	}

	public static void setListener(FragmentBroadcastListener listener) {
		sListener = listener;
		if (listener != null && sOutstandingIntent != null) {
			Intent intent = sOutstandingIntent;
			// Cleared before the call so the stored intent is handed over only once.
			sOutstandingIntent = null;
			listener.processOutstandingIntent(intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (sListener != null) {
			sListener.processOutstandingIntent(intent);
		} else {
			// Only the latest unhandled broadcast is kept; an earlier one is overwritten.
			sOutstandingIntent = intent;
		}
	}
}
