package com.belralix.uscan.control.activity.scan;

import android.util.Log;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleNavigationState;

/**
 * Scan launcher that adds a licensing check and an engine-off confirmation before erase codes
 * starts.
 */
public class EraseCodesScanLauncher extends ScanLauncher
{
	private static final String MSG_TURN_OFF_ENGINE_DIALOG_TAG = "MSG_TURN_OFF_ENGINE_TAG";
	
	public EraseCodesScanLauncher(UScanActivityBase fromActivity)
	{
		super(fromActivity);
	}
	
	/**
	 * Override of the performLaunchForVciVehicle method that checks to make sure that the user has
	 * the appropriate permissions before performing a launch.
	 */
	@Override
	protected void performLaunchForVciVehicle()
	{
		// Both checks can show a dialog, but the permission check runs only when the connection
		// checks passed, so at most one dialog appears.
		if(itIsSafeToLaunch() && userHasPermissions(vciVehicle, scanModule))
		{
			showInstructionalDialog();
		}
	}
	
	/**
	 * Shows an Instructional Dialog warning the user that an erase codes opertation
	 * will be run while the engine is off.
	 */
	private void showInstructionalDialog()
	{
		// The launch happens only from the listener, after the user accepts. Declining leaves the
		// scan parameters stored.
		parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_TURN_OFF_ENGINE, MSG_TURN_OFF_ENGINE_DIALOG_TAG,
				new EraseCodesInstructionalDialogListener(),false);
	}
	
	/**
	 * Instructional Dialog Listener for the Accept Decline Dialog. Will call the
	 * perform launch method if the user hits the accept button.
	 */
	private class EraseCodesInstructionalDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener
	{
		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean wasAccepted)
		{
			if(wasAccepted)
			{
				performLaunch();
			}
		}

		@Override
		public void cancel()
		{
			// no cancellable dialog
		}
	}
	
	/**
	 * Checks to see if the user has the necessary permissions for performing an
	 * erase codes operation to the specified module.
	 * @return whether or not the user has the appropriate permission.
	 */
	public boolean userHasPermissions(Vehicle vehicle, DiagnosticsModule module)
	{
		// Starts locked, so null input or a missing license both return false.
		boolean moduleIsLocked = true;
		
		if(vehicle != null && module != null)
		{
			LeoVehicleModule leoModule = LeoVehicleModule.valueOf(module.getId());
			
			// The license categories are exclusive. The first matching category decides, and each
			// denial shows its own purchase dialog.
			if(LeoVehicleModule.doesModuleRequireABSLicensing(leoModule)) // check if module needs abs license
			{
				if(vehicle.getNavigationState().doesVehicleHaveThisNavigationPermission(0))
				{
					moduleIsLocked = false;
				}
				else
				{
					parentActivity.showSingleButtonDialog(R.string.SID_MSG_USER_MUST_PURCHASE_ABS, null, null);
				}
			}
			
			else if(LeoVehicleModule.doesModuleRequirePowertrainLicensing(leoModule)) // check if module needs powertrain license
			{
				VehicleNavigationState navState = vehicle.getNavigationState();
				// Outside the USCAN brand this check always passes.
				if(navState.doesVehicleHaveThisNavigationPermission(2) 
						|| AppConstants.SELECTEDBRAND != Brand.USCAN || navState.doesVehicleHaveThisNavigationPermission(2))
				{
					moduleIsLocked = false;
				}
				else
				{
					parentActivity.showSingleButtonDialog(R.string.SID_MSG_USER_MUST_PURCHASE_POWERTRAIN, null, null);
				}
			}
			
			else if(LeoVehicleModule.doesModuleRequireSRSLicensing(leoModule)) // check if module needs SRS license
			{
				if(vehicle.getNavigationState().doesVehicleHaveThisNavigationPermission(1))
				{
					moduleIsLocked = false;
				}
				else
				{
					parentActivity.showSingleButtonDialog(R.string.SID_MSG_USER_MUST_PURCHASE_SRS, null, null);
				}
			}
			
			else // module needs no license
			{
				moduleIsLocked = false;
			}
		}
		else // if vehicle is null or module is null
		{
			// Shows a dialog and logs. The result stays false.
			parentActivity.showSingleButtonDialog(R.string.SID_MSG_ERASE_CODES_MODULE_ERROR, null, null);
			Log.e("UScan", "Erase codes called with an invalid vehicle or module");
		}
		return !moduleIsLocked;
	}
	
}
