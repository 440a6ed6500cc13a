package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.Vehicle;

/**
 * Base for launchers tied to one vehicle. Before launching it checks the VCI state and that the
 * connected vehicle matches vciVehicle.
 */
public abstract class VciLauncherBase<T> extends LauncherBase<T>
{
	/**
	 * Subclasses must set this before performLaunchForVciVehicle. itIsSafeToLaunch reads its id
	 * when the VCI is available, so it must be non-null then.
	 */
	protected Vehicle vciVehicle;
	
	/**
	 * Creates a VciLauncherBase in the specified activity.
	 */
	public VciLauncherBase(UScanActivityBase fromActivity)
	{
		super(fromActivity);
	}
	
	/**
	 * Clears all internal state relevant to this launcher.
	 * Nullifies this launcher's stored vciVehicle.
	 */
	@Override
	protected void clearLaunchState()
	{
		vciVehicle = null;
	}
	
	/**
	 * Asks the manager to perform some vehicle-based task (erase codes, for example).  Performs various checks to ensure that it is ok
	 * to scan.
	 */
	protected void performLaunchForVciVehicle()
	{
		// performLaunch runs only when itIsSafeToLaunch returns true, which happens only on the
		// path where no dialog was shown.
		if(itIsSafeToLaunch())
		{
			performLaunch();
		}
	}

	/**
	 * Checks to ensure that it is safe to launch.  Notifies the user if it is not and provides a recovery path if
	 * one is available.
	 * @return  whether or not it is safe to launch.
	 */
	protected boolean itIsSafeToLaunch()
	{
		// First, query our device state
		ConnectionActivityState state = connectionManager.getConnectionActivityState();
		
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
			parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_REQUIRES_UPDATE, null, navigateDeviceListener);
		}
		else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO)
		{
			parentActivity.showSingleButtonDialog(R.string.SID_MSG_LEO_NOT_LOADED, null, null);			
		}
		else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE)
		{
			// In the case of Vehicle Identification, we need to handle a special case.
			boolean caseHandled = false;
			
			// Task code 4 gets a wait message instead of the cancel prompt, so that task is never
			// offered for cancellation.
			if(state.getActiveTaskCode() == 4)
			{
				// By returning false here, we make it impossible for the user to run the currently-requested
				// task.  But, we don't show them a dialog prompting them to cancel to stop the task, which
				// would cause them to stop something as important as vehicle id.
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_RUNNING_VEHICLE_ID_MUST_WAIT, null, null);
				caseHandled = true;
			}
			
			if(!caseHandled)
			{
				// Some other task is running, prompt the user and let them decide if we should stop it.
				promptUserForRunningTask(state);
			}
		}
		else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)
		{
			// We're cleared to launch, but we still need to verify that we are launching against the right vehicle.
			Vehicle activeVehicle = vehicleIdentificationManager.getActiveIdentifiedVehicle();
			
			// The VCI is free but no vehicle is identified, so the user is asked to connect.
			if(activeVehicle == null)
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_CONNECT_USCAN, null, null);
			}
			else if(activeVehicle.getId() != vciVehicle.getId())
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_DIFFERENT_CONNECTED_VEHICLE, null, null);			
			}
			else
			{
				// It is OK to launch this task.
				return true;
			}
		}
		
		// Any state not matched above, such as invalid device, refuses without a dialog.
		return false;
	}
}
