package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.model.ConnectionActivityState;

/**
 * Launcher that starts vehicle identification when no vehicle is identified yet.
 */
public class VehicleIdentificationLauncher extends LauncherBase<VehicleIdentificationLauncherDelegate>
{
	/**
	 * Creates a VehicleIdentificationLauncher in the specified activity.
	 */
	public VehicleIdentificationLauncher(UScanActivityBase fromActivity)
	{
		super(fromActivity);
	}
	
	/**
	 * Clears all internal state relevant to this launcher.
	 * In the case of VehicleIdentificationLauncher, nothing need be cleared.
	 */
	@Override
	protected void clearLaunchState() {}
	
	/**
	 * Actually performs the task.
	 */
	@Override
	protected void performLaunch()
	{
		// Launch the vehicle identification task.
		vehicleIdentificationManager.runVehicleIdentificationTask();
		
		// Delegates are notified after the identification task has been requested.
		for(VehicleIdentificationLauncherDelegate delegate : mDelegates)
		{
			delegate.vehicleIdentificationLaunched();
		}
	}
	
	/**
	 * Asks the ConnectionManager to launch vehicle identification.  Performs various checks to ensure that it is ok
	 * to identify.
	 */
	public void launchVehicleIdentification()
	{
		// Identification runs only when no vehicle is active. Otherwise a dialog is shown and
		// nothing runs.
		if(vehicleIdentificationManager.getActiveIdentifiedVehicle() == null)
		{
			// First, query our device's state to see if it's ok to proceed
			ConnectionActivityState state = connectionManager.getConnectionActivityState();
			
			// Unlike VciLauncherBase, there is no task-code-4 case here: any running task gets the
			// cancel prompt. The invalid device state matches no branch and does nothing.
			int connectionState = state.getConnectionStateCode();
			
			if(connectionState == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE)
			{
				parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_UNAVAILABLE, null,
						navigationListListener);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND)
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, "WRONG DONGLE", null);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER)
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_INVALID_BOOTLOADER, null, null);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE)
			{
				parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_REQUIRES_UPDATE, null,
						navigateDeviceListener);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO)
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_LEO_NOT_LOADED, null, null);			
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE)
			{
				// Something is running, prompt the user and let them decide if we should stop it.
				promptUserForRunningTask(state);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)
			{
				// We're clear to run the autoid controller
				performLaunch();
			}
		}
		else
		{
			parentActivity.showSingleButtonDialog(R.string.SID_MSG_ALREADY_CONNECTED_FORGET, null, null);
		}
	}
}
