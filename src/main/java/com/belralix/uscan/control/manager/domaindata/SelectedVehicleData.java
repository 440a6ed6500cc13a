package com.belralix.uscan.control.manager.domaindata;

import com.belralix.uscan.model.Vehicle;

/**
 * The data of a domain that belongs to the selected vehicle, stamped with the time it was built.
 */
public class SelectedVehicleData {

	protected Vehicle mSelectedVehicle;
	protected boolean mIsDVDBLocked;
	private long mTimeStamp = System.currentTimeMillis();

	public Vehicle getSelectedVehicle() {
		return mSelectedVehicle;
	}

	public void setSelectedVehicle(Vehicle selectedVehicle) {
		mSelectedVehicle = selectedVehicle;
	}

	public boolean getIsDVDBLocked() {
		return mIsDVDBLocked;
	}

	public void setIsDVDBLocked(boolean isDVDBLocked) {
		mIsDVDBLocked = isDVDBLocked;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}
}
