package com.belralix.uscan.control.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;

/**
 * Base of the fragments shown inside the vehicle profile. It asks the profile activity for
 * another screen or tab by broadcast, and keeps its view disabled while the activity slides
 * between screens.
 */
public abstract class VehicleProfileNavigatorBaseFragment extends Fragment {

	/**
	 * Set by subclasses in onCreateView.
	 */
	protected View mainView;

	protected boolean isAnimationRunning;

	private ScreenTransitionBroadcastReceiver transitionReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The profile activity broadcasts the beginning and end of each slide between screens.
		transitionReceiver = new ScreenTransitionBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BEGIN_SCREEN_TRANSITION");
		filter.addAction("END_SCREEN_TRANSITION");
		getActivity().registerReceiver(transitionReceiver, filter, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION, null);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(transitionReceiver);
		super.onDestroy();
	}

	/**
	 * The view takes no input while a slide runs.
	 */
	public void setScrollAnimationRunning(boolean isAnimationRunning) {
		this.isAnimationRunning = isAnimationRunning;
		if (mainView != null) {
			mainView.setEnabled(!isAnimationRunning);
		}
	}

	/**
	 * Asks the profile activity for a screen: 0 settings, 1 tab host, 2 garage, 3 add vehicle,
	 * 4 edit vehicle.
	 */
	protected void broadcastSetScreenIntent(int screen) {
		Intent intent = new Intent("CHANGE_SCREEN");
		intent.putExtra("CHANGE_SCREEN_KEY", screen);
		getActivity().sendBroadcast(intent, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION);
	}

	/**
	 * Opens the result of a log entry in the Diagnostics tab.
	 */
	protected void navigateToDiagnostics(ActivityLogEntry entry) {
		navigateToDiagnostics(entry, entry.getDiagnosticsItem());
	}

	/**
	 * Opens the item in the Diagnostics tab, with the log entry whose result it shows (which may
	 * be null). The Diagnostics history starts again from there, so back leads to Read Codes.
	 */
	protected void navigateToDiagnostics(ActivityLogEntry entry, DiagnosticsItem item) {
		Intent intent = new Intent(DiagnosticsNavigationEvent.ACTION_CLEAR_NAVIGATE_BY_SELECTED_ITEM);
		intent.putExtra("KEY_SELECTED_DIAGNOSTIC_ITEM", item);
		if (entry != null) {
			intent.putExtra("KEY_SELECTED_ACTIVITY_LOG_ENTRY", entry);
		}
		getActivity().sendBroadcast(intent, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION);

		broadcastSetTabIntent(1);
	}

	protected void navigateToService() {
		broadcastSetTabIntent(2);
	}

	/**
	 * Asks the tab host for a tab: 0 profile, 1 diagnostics, 2 service, 3 activity log, 4 market,
	 * 5 Firestone.
	 */
	private void broadcastSetTabIntent(int tab) {
		Intent intent = new Intent("CHANGE_TAB");
		intent.putExtra("CHANGE_TAB_KEY", tab);
		getActivity().sendBroadcast(intent, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION);
	}

	private class ScreenTransitionBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setScrollAnimationRunning("BEGIN_SCREEN_TRANSITION".equals(intent.getAction()));
		}
	}
}
