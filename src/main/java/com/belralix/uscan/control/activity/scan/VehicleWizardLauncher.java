package com.belralix.uscan.control.activity.scan;

import android.content.Intent;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.VehicleWizardActivity;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.Vehicle;

/**
 * Launcher for VehicleWizardActivity. Mode 1 needs a VIN first, taken from cached data or from a
 * fresh AutoID, so the launch may finish later on actionHandler.
 */
public class VehicleWizardLauncher extends LauncherBase<VehicleWizardLauncherDelegate>
{
	/* Here we'll store launch parameters in case we have to wait for a dialog/operation to finish before
	 * we launch the activity.
	 */
	private int launchVehicleMode;
	private int launchResultCode;
	private String launchVin;
	/**
	 * Created on the first AutoID and reused afterwards. It is registered only while an AutoID
	 * result is pending.
	 */
	private VehicleWizardLauncherConnectionManagerDelegate connectionDelegate;
	
	/* Default/invalid values, if necessary. */
	private static final int INVALID_VEHICLE_MODE = -1;
	private static final int INVALID_RESULT_CODE = -1;
	
	/**
	 * Creates a VehicleWizardLauncher in the specified activity.
	 */
	public VehicleWizardLauncher(UScanActivityBase fromActivity)
	{
		super(fromActivity);
	}
	
	@Override
	public void onDestroy()
	{
		// Unregisters the delegate if the launcher is destroyed while an AutoID is still running.
		// connectionDelegate is null when no AutoID ever ran.
		connectionManager.removeDelegate(connectionDelegate);
		
		super.onDestroy();
	}
	
	/**
	 * Actually performs the launch activity.
	 */
	@Override
	protected void performLaunch()
	{
		// Runs launchAddVehicleWizard again with the stored parameters, so every check is
		// repeated. The same values are stored again.
		launchAddVehicleWizard(launchVehicleMode, launchResultCode);
	}
	
	
	/**
	 * Clears all internal state relevant to this launcher.
	 * Resets private launch parameters.
	 */
	@Override
	protected void clearLaunchState()
	{
		// -1 marks "no pending launch", and performLaunchInternal refuses while either value is
		// -1. A caller that passes -1 as mode or result code therefore never launches.
		launchVehicleMode = INVALID_VEHICLE_MODE;
		launchResultCode = INVALID_RESULT_CODE;
		launchVin = null;
	}
	
	/**
	 * Launches the Add Vehicle flow in the specified mode, possibly at some point in the future.
	 * If the VCI is in use by some other controller, or its connection is not usable for AutoID,
	 * the launch will be prevented.
	 *
	 * The provided resultCode will be provided in calls to onActivityResult() in FragmentActivity-derived classes.
	 */
	public void launchAddVehicleWizard(int vehicleMode, int resultCode)
	{
		// Stored first so that performLaunch and the AutoID callback can use them later.
		launchVehicleMode = vehicleMode;
		launchResultCode = resultCode;
		
		// If the user has reached the max # of vehicles, we must not let them open the wizard.
		if(!checkMaxVehicleLimit(parentActivity))
		{
			return;
		}
		
		ConnectionActivityState state = connectionManager.getConnectionActivityState();
		int connectionState = state.getConnectionStateCode();
		
		if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)
		{
			if(vehicleMode == VehicleWizardActivity.MODE_AUTO_ID)
			{
				performAutoId(vehicleMode, resultCode);
			}
			else
			{
				// We can launch right now because we didn't need to query the VIN (we will get it from within the wizard.)
				performLaunchInternal();
			}
		}
		else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE)
		{
			// In the case of Autoid, there's a special case we have to handle.
			boolean caseHandled = false;
			
			// In mode 1, task code 4 gets a wait message rather than the cancel prompt.
			if(vehicleMode == VehicleWizardActivity.MODE_AUTO_ID
					&& state.getActiveTaskCode() == 4)
			{
				// By returning false here, we make it impossible for the user to run the currently-requested
				// task.  But, we don't show them a dialog prompting them to cancel to stop the task, which
				// would cause them to stop something as important as vehicle id.
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_RUNNING_VEHICLE_ID_MUST_WAIT, null, null);
				caseHandled = true;
			}
			
			if(!caseHandled)
			{
				promptUserForRunningTask(state);
			}
		}
		else if(vehicleMode == VehicleWizardActivity.MODE_AUTO_ID)
		{
			// Because we're going to try to autoid, we have to handle a couple error dialog cases here.
			// Before we can really continue here, we need to have a valid connection to the active device.
			if(connectionState == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE)
			{
				parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_UNAVAILABLE, null,
						navigationListListener);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE)
			{
				parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_REQUIRES_UPDATE, null, navigateDeviceListener);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER)
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_INVALID_BOOTLOADER, null, null);
			}
			else if(connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO)
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_LEO_NOT_LOADED, null, null);			
			}
			else
			{
				// Catch any errors that might occur.
				Log.e("UScan", "Error starting vehicle wizard, invalid device.");
			}
		}
		else
		{
			// Modes other than 1 launch whatever the connection state is.
			performLaunchInternal();
		}
	}
	
	/**
	 * Does the actual launching of the activity, based on the parameters provided.
	 * This method requires that launchVehicleMode and launchResultCode both be valid parameters.
	 */
	private void performLaunchInternal()
	{
		// This also stops a second launch after clearLaunchState, for example from a late AutoID
		// callback after the wizard has opened.
		if(launchVehicleMode != INVALID_VEHICLE_MODE && launchResultCode != INVALID_RESULT_CODE)
		{
			// Launch the activity.
			Intent intent = new Intent(parentActivity, VehicleWizardActivity.class);
			intent.putExtra("ADD_VEHICLE_MODE", launchVehicleMode);
			
			if(launchVehicleMode == 1)
			{
				// launchVin is set only on the mode-1 paths, and it is cleared with the other
				// parameters once the activity starts.
				intent.putExtra("VIN", launchVin);
			}
			
			parentActivity.startActivityForResult(intent, launchResultCode);
			
			// Clear our internal parameters
			clearLaunchState();
			
			for(VehicleWizardLauncherDelegate delegate : mDelegates)
			{
				delegate.wizardLaunched();
			}
		}
	}
	
	/**
	 * This method will perform an AutoID on the currently-connected vehicle.  Then, if successful, it will
	 * pre-populate the Add Vehicle Wizard with the Vehicle's VIN.
	 */
	private void performAutoId(int vehicleMode, int resultCode)
	{
		// Cached identification data lets the wizard open without a new AutoID.
		VehicleIDDataBlock idBlock = vehicleIdentificationManager.getActiveVehicleIDDataBlock();
		
		if(idBlock != null)
		{
			// We need to check to see if the active VIN is already in our garage.  If so, pop up the "already in your
			// garage" dialog.
			Vehicle activeReportedVehicle = vehicleIdentificationManager.getActiveIdentifiedVehicle();
			
			if(activeReportedVehicle != null)
			{
				// The user has this vehicle in their garage.
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_ALREADY_IN_GARAGE, null, null);
			}
			else
			{
				// We have some cached VehicleIDDataBlock data, so we'll just use that.
				String vinString = idBlock.getVIN();
				
				// A null or empty VIN is treated as AutoID being unavailable.
				if(vinString != null && vinString.length() > 0)
				{
					launchVin = vinString;
					
					// We can now launch - we found a valid VIN!
					performLaunchInternal();
				}
				else
				{
					parentActivity.showSingleButtonDialog(R.string.SID_MSG_AUTOID_UNAVAILABLE, null, null);
				}
			}
		}
		else
		{
			// We have to run an autoID.  We're already validated for that, we just have to fire it off.
			parentActivity.openProgressDialog();
			
			// Reused across AutoIDs, so removeDelegate in the callback and in onDestroy removes
			// the same instance.
			if(connectionDelegate == null)
			{
				connectionDelegate = new VehicleWizardLauncherConnectionManagerDelegate();
			}
			
			// Registered before AutoID starts, so the completion callback cannot arrive
			// unobserved.
			connectionManager.addDelegate(connectionDelegate);
			connectionManager.runAutoIDOnActiveConnection();
		}
	}
	
	/**
	 * Checks whether or not the user may add another vehicle to their garage.
	 * Currently there is no limit, so this always allows it.
	 * @param activity
	 * @return true
	 */
	public static boolean checkMaxVehicleLimit(UScanActivityBase activity)
	{	
		// Always true, so the early return in launchAddVehicleWizard never happens.
		return true;
	}
	
	/**
	 * Hands the AutoID result to actionHandler, so the dialog and launch work run on that
	 * handler's thread and not in the callback.
	 */
	private class VehicleWizardLauncherConnectionManagerDelegate extends SimpleConnectionManagerDelegate
	{
		@Override
		public void autoIdComplete(LeoException failureValue)
		{
			Runnable task = new ConnectionAutoIdCompleteRunnable(taskWasSuccessful(failureValue));
			actionHandler.post(task);
		}
	}
	
	private class ConnectionAutoIdCompleteRunnable implements Runnable
	{
		private boolean success;
		
		public ConnectionAutoIdCompleteRunnable(boolean _success)
		{
			success = _success;
		}
		
		@Override
		public void run()
		{
			// Close our progress dialog
			parentActivity.closeProgressDialog();
			
			// Unbind from the Connection Manager
			connectionManager.removeDelegate(connectionDelegate);
			
			// Attempt to read VIN from a freshly loaded VehicleIDDataBlock.
			String vin = null;
			
			if(success)
			{
				// After a successful AutoID the VIN comes from a freshly loaded block, not from
				// the cached one that performAutoId checks.
				VehicleIDDataBlock idBlock = new VehicleIDDataBlock();
				
				try
				{
					idBlock.load();
					
					vin = idBlock.getVIN();
				}
				catch (LeoException e)
				{
					// A load failure leaves vin null, which leads to the AutoID-unavailable dialog
					// below.
					Log.e("UScan", "Error retrieving vehicle data block after AutoID: " + e.getMessage());
				}
			}
			
			// Same rule as the cached path: a null or empty VIN shows the unavailable dialog
			// instead of launching.
			if(vin != null && vin.length() > 0)
			{
				// We can now launch - we found a valid VIN!
				launchVin = vin;
				
				performLaunchInternal();
			}
			else
			{
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_AUTOID_UNAVAILABLE, null, null);
			}
		}
		
	}
}
