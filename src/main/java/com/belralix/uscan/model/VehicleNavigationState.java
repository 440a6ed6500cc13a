package com.belralix.uscan.model;

import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Where the user is in a vehicle's profile: the selected tab, the back stack of diagnostics pages
 * (item, log entry, extras) and the product categories the vehicle may open. Not stored.
 */
public class VehicleNavigationState {

	private LinkedList<GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>>> mDiagnosticsStack =
			new LinkedList<GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>>>();
	private GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>> mRootState;
	private List<Integer> mNavigationPermissions = new ArrayList<Integer>();
	private int mSelectedProfileTabIndex;

	/**
	 * Starts with the diagnostics root page on the stack.
	 */
	public VehicleNavigationState(Resources res) {
		clearDiagnosticsNavigationState(res);
		mDiagnosticsStack.add(mRootState);
	}

	/**
	 * Empties the stack. Until something is pushed, the root page is the selected state.
	 */
	public void clearDiagnosticsNavigationState(Resources res) {
		mDiagnosticsStack.clear();
		DiagnosticsItem root = new DiagnosticsItem(res.getString(R.string.SID_HEADER_DIAGNOSTICS), "",
				DiagnosticsNavigationEvent.DesiredDestination.Root);
		mRootState = new GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>>(root, null, new HashMap<String, String>());
	}

	public void pushDiagnosticsNavigationState(DiagnosticsItem item, ActivityLogEntry entry, Map<String, String> extras) {
		mDiagnosticsStack.addLast(new GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>>(item, entry, extras));
	}

	public void popDiagnosticsNavigationState() {
		if (!mDiagnosticsStack.isEmpty()) {
			mDiagnosticsStack.removeLast();
		}
	}

	public int getNavStackSize() {
		return mDiagnosticsStack.size();
	}

	/**
	 * The top of the stack, or the root page when the stack is empty; never null.
	 */
	public GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>> getSelectedDiagnosticsNativationState() {
		return mDiagnosticsStack.isEmpty() ? mRootState : mDiagnosticsStack.getLast();
	}

	/**
	 * @param permissions product category codes: 0 ABS, 1 SRS, 2 manufacturer, 3 Code Connect
	 */
	public void setNavigationPermissions(List<Integer> permissions) {
		mNavigationPermissions = permissions;
	}

	public Iterable<Integer> getNavigationPermissions() {
		return mNavigationPermissions;
	}

	public boolean doesVehicleHaveThisNavigationPermission(int permission) {
		return mNavigationPermissions.contains(permission);
	}

	public int getSelectedProfileTabIndex() {
		return mSelectedProfileTabIndex;
	}

	public void setSelectedProfileTabIndex(int index) {
		mSelectedProfileTabIndex = index;
	}
}
