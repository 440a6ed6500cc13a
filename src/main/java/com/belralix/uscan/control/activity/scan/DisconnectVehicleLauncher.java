package com.belralix.uscan.control.activity.scan;

import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.model.ConnectionActivityState;

/**
 * Launcher that clears the active identified vehicle once the VCI is free.
 */
public class DisconnectVehicleLauncher extends LauncherBase<DisconnectVehicleLauncherDelegate>
{	
	public DisconnectVehicleLauncher(UScanActivityBase fromActivity)
	{
		super(fromActivity);
	}
	
	/**
	 * Actually performs the disconnection.
	 */
	@Override
	protected void performLaunch()
	{
		// The vehicle is cleared before any delegate is notified.
		vehicleIdentificationManager.clearActiveIdentifiedVehicle(false);
		
		for(DisconnectVehicleLauncherDelegate delegate : mDelegates)
		{
			delegate.vehicleDisconnectionLaunched();
		}
	}
	
	/**
	 * Asks the manager to launch vehicle disonnection.  Performs various checks to ensure that it is ok
	 * to disconnect.
	 */
	public void launchDisconnectVehicle()
	{
		// Disconnecting requires an identified vehicle. Without one, only a dialog is shown.
		if(vehicleIdentificationManager.getActiveIdentifiedVehicle() != null)
		{
			// First, query our device state
			ConnectionActivityState state = connectionManager.getConnectionActivityState();
			
			int connectionState = state.getConnectionStateCode();
			
			if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE)
			{
				// Something is running, prompt the user and let them decide if we should stop it.
				promptUserForRunningTask(state);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND)
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, "WRONG DONGLE", null);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE)
			{
				parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_REQUIRES_UPDATE, null, navigateDeviceListener);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)
			{
				// We're clear to run the vehicle disconnection controller
				performLaunch();
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE)
			{
				parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_UNAVAILABLE, null,
						navigationListListener);
			}
			else
			{
				// Invalid bootloader, invalid device and invalid LEO states only log here, and the
				// user sees no dialog.
				Log.e("UScan", "Error starting vehicle disconnection, invalid connection state.");
			}
		}
		else
		{
			parentActivity.showSingleButtonDialog(R.string.SID_MSG_ALREADY_CONNECTED, null, null);
		}
	}

	/**
	 * Nothing is stored per launch, so there is nothing to clear.
	 */
	@Override
	protected void clearLaunchState() {}
}
