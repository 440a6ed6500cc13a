package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.fragment.dialog.RemoveVehicleDialogFragment;

/**
 * Launcher that asks the user to confirm removing a vehicle. Removing needs no VCI, so the dialog
 * is shown at once.
 */
public class RemoveVehicleLauncher
{
	private UScanActivityBase parentActivity;
	private RemoveVehicleDialogFragment removeVehicleDialog;

	public RemoveVehicleLauncher(UScanActivityBase fromActivity)
	{
		parentActivity = fromActivity;
	}

	/**
	 * Shows the confirmation with the vehicle's nickname. The listener hears of the user's
	 * confirmation only; cancelling just closes the dialog.
	 */
	public void launchRemoveVehicleDialog(String nickName, RemoveVehicleDialogFragment.RemoveVehicleDialogListener listener, String tag)
	{
		removeVehicleDialog = new RemoveVehicleDialogFragment();
		removeVehicleDialog.setVehicleNickName(nickName);
		removeVehicleDialog.setDialogListener(listener);
		removeVehicleDialog.show(parentActivity.getSupportFragmentManager(), tag);
	}

	/**
	 * Must be called by the owner when it goes away: a dialog still open no longer calls it back.
	 */
	public void onDestroy()
	{
		if (removeVehicleDialog != null)
		{
			removeVehicleDialog.setDialogListener(null);
			removeVehicleDialog = null;
		}
		parentActivity = null;
	}
}
