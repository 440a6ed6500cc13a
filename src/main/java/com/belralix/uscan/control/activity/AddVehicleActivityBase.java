/*
 * Base activity that lets subclasses add a vehicle. It opens the add-vehicle dialog after a
 * vehicle-limit check and hands the chosen action to a lazily created VehicleWizardLauncher with
 * request code 1. When the wizard returns, it may retry matching the identification data block to
 * vehicles. It can also show an accept/decline prompt for a newly detected vehicle, and accepting
 * starts the wizard by VIN or by selection. Two flags track which dialog is open so that the
 * prompt can close the add-vehicle dialog first.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.scan.VehicleWizardLauncher;
import com.belralix.uscan.control.fragment.dialog.AddVehicleDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;

/**
 * Add Vehicle Base Activity
 * Contains methods and Structural Components
 * to support the activity launch of the add
 * vehicle wizard
 */
public class AddVehicleActivityBase extends UScanActivityBase
		implements AddVehicleDialogFragment.AddVehicleDialogListener
{
	/**
	 * Request code given to the wizard launcher and matched in wasActivityResultHandled. Any
	 * request code of 1 that the superclass does not handle is consumed by this class.
	 */
	protected final int ACTIVITY_ADD_VEHICLE_RESULT_CODE = 1;

	protected VehicleIdentificationManager		vehicleIdentificationManager;
	protected NewIdentifiedVehicleDialogListener	newIdentifiedVehicleDialogListener;
	protected VehicleWizardLauncher				vehicleWizardLauncher;

	/**
	 * True while the add-vehicle dialog is showing; prepareDialogStateForUserPrompt reads it to
	 * close that dialog before a prompt.
	 */
	protected boolean	isAddVehicleDialogOpen;
	/**
	 * Set while the new-vehicle prompt is open and cleared by both listener callbacks.
	 */
	protected boolean	userPromptOpen;

	protected AddVehicleDialogFragment addVehicleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The manager and dialog are created only when the activity is not already finishing, so
		// on that path these fields stay null.
		if (!isFinishing())
		{
			vehicleIdentificationManager = VehicleIdentificationManager
					.getManager(this);

			addVehicleDialog = new AddVehicleDialogFragment();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The launcher is created only when a wizard is first launched, so it may be null here.
		if (vehicleWizardLauncher != null)
		{
			vehicleWizardLauncher.onDestroy();
			vehicleWizardLauncher = null;
		}

		super.onDestroy();
	}

	public void openAddVehicleDialog()
	{
		// Returns without opening the dialog when the vehicle-limit check fails.
		if (!VehicleWizardLauncher.checkMaxVehicleLimit(this))
		{
			return;
		}

		isAddVehicleDialogOpen = true;
		// Sets the listener again before each show so that the selection reaches this activity.
		addVehicleDialog.setDialogListener(this);
		addVehicleDialog.show(getSupportFragmentManager(),
				"ADD_VEHICLE_DIALOG_TAG");
	}

	public void closeAddVehicleDialog()
	{
		isAddVehicleDialogOpen = false;
		addVehicleDialog.dismiss();
	}

	@Override
	public void onAddVehichleDialogSelection(int dialogAction)
	{
		isAddVehicleDialogOpen = false;
		lauchAddVehicleWizard(dialogAction);
	}

	@Override
	protected boolean wasActivityResultHandled(int requestCode, int resultCode,
			Intent data)
	{
		// Superclass handlers get the first chance; only unhandled codes reach the switch.
		boolean wasResultHandled = super.wasActivityResultHandled(requestCode,
				resultCode, data);

		if (!wasResultHandled)
		{
			switch (requestCode)
			{
				case ACTIVITY_ADD_VEHICLE_RESULT_CODE:
				{
					// A wizard result of 2 with a still-unidentified data block triggers another
					// match attempt. Any other result for this request is still marked as handled.
					if ((resultCode == 2) &&
							vehicleIdentificationManager
									.hasUnidentifiedVehicleDataBlock())
					{
						vehicleIdentificationManager
								.matchDataBlockToVehicles();
					}

					wasResultHandled = true;
				}
			}
		}

		return wasResultHandled;
	}

	protected void lauchAddVehicleWizard(int dialogAction)
	{
		// Created once and reused for later launches.
		if (vehicleWizardLauncher == null)
		{
			vehicleWizardLauncher = new VehicleWizardLauncher(this);
		}

		vehicleWizardLauncher.launchAddVehicleWizard(dialogAction,
				ACTIVITY_ADD_VEHICLE_RESULT_CODE);
	}

	protected void promptUserToAddIdentifiedVehicle()
	{
		// Closes any open add-vehicle dialog first so that only the prompt is on screen.
		prepareDialogStateForUserPrompt();

		if (newIdentifiedVehicleDialogListener == null)
		{
			newIdentifiedVehicleDialogListener = new NewIdentifiedVehicleDialogListener();
		}

		showAcceptDeclineDialog(R.string.SID_MSG_DETECTED_NEW_VEHICLE, null,
				newIdentifiedVehicleDialogListener);
	}

	protected void prepareDialogStateForUserPrompt()
	{
		if (isAddVehicleDialogOpen)
		{
			closeAddVehicleDialog();
		}

		userPromptOpen = true;
	}

	protected class NewIdentifiedVehicleDialogListener implements
			UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener
	{

		@Override
		public void acceptDeclineDialogDismissed(
				UScanAcceptDeclineDialogFragment fragmentInstance,
				boolean accepted)
		{
			userPromptOpen = false;

			if (accepted)
			{
				// Uses the data block of the active vehicle; if there is none, accepting does
				// nothing.
				VehicleIDDataBlock identifiedVehicleDataBlock = vehicleIdentificationManager
						.getActiveVehicleIDDataBlock();

				if (identifiedVehicleDataBlock != null)
				{
					String vin = identifiedVehicleDataBlock.getVIN();

					// Add by VIN when one is known, otherwise by vehicle selection
					if (vin != null && vin.length() > 0)
					{
						lauchAddVehicleWizard(1);
					}
					else
					{
						lauchAddVehicleWizard(2);
					}
				}
			}
		}

		@Override
		public void cancel()
		{
			// Cancelling only clears the prompt flag; no wizard is launched.
			userPromptOpen = false;
		}
	}
}
