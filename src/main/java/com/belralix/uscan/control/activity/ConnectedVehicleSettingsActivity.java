/*
 * Shows the connected vehicle's name, make, model, year and last scan time, and lets the user
 * forget the vehicle or run identification again. An identification delegate is registered on
 * resume and removed on pause, so screen refreshes happen only while the activity is in the
 * foreground. The delegate redraws the screen after identification or disconnect, opens
 * SelectVehicleActivity for an ambiguous data block, and uses the inherited add-vehicle prompt for
 * an unidentified one. The disconnect and identification launchers are created on first click and
 * released in onDestroy.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.scan.DisconnectVehicleLauncher;
import com.belralix.uscan.control.activity.scan.VehicleIdentificationLauncher;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

public class ConnectedVehicleSettingsActivity extends AddVehicleActivityBase
{
	/**
	 * Shadows the inherited field of the same name. Both hold the result of
	 * VehicleIdentificationManager.getManager(this), and this class reads only its own copy.
	 */
	private VehicleIdentificationManager							vehicleIdentificationManager;
	private ConnectedVehicleSettingsVehicleIdentificationDelegate	vehicleIdentificationDelegate;

	/**
	 * Used to find the saved record of the connected vehicle, which supplies the last scan entry.
	 */
	private VehicleStore											vehicleStore;

	private DisconnectVehicleLauncher								disconnectVehicleLauncher;
	private VehicleIdentificationLauncher							vehicleIdentificationLauncher;

	private ImageView												connectedIcon;
	private TextView												nameText;
	private TextView												makeText;
	private TextView												modelText;
	private TextView												yearText;
	private TextView												lastScannedText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout and managers are set up only when the activity is not finishing.
		if (!isFinishing())
		{
			setContentView(R.layout.activity_connected_vehicle_settings);

			vehicleIdentificationManager = VehicleIdentificationManager
					.getManager(this);
			vehicleIdentificationDelegate = new ConnectedVehicleSettingsVehicleIdentificationDelegate();
			vehicleStore = VehicleStore.getVehicleStore(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registering here and removing in onPause limits callbacks to the foreground period. The
		// layout is redrawn on every resume because the connection may have changed while the
		// activity was paused.
		vehicleIdentificationManager.addDelegate(vehicleIdentificationDelegate);
		configureLayoutFromVehicleState();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		vehicleIdentificationManager
				.removeDelegate(vehicleIdentificationDelegate);
	}

	@Override
	public void onDestroy()
	{
		// Each launcher exists only if its button was clicked, so both may be null.
		if (disconnectVehicleLauncher != null)
		{
			disconnectVehicleLauncher.onDestroy();
			disconnectVehicleLauncher = null;
		}

		if (vehicleIdentificationLauncher != null)
		{
			vehicleIdentificationLauncher.onDestroy();
			vehicleIdentificationLauncher = null;
		}
		super.onDestroy();
	}

	public void onForgetVehicleClicked(View view)
	{
		if (disconnectVehicleLauncher == null)
		{
			disconnectVehicleLauncher = new DisconnectVehicleLauncher(this);
		}

		disconnectVehicleLauncher.launchDisconnectVehicle();
	}

	public void onIdentifyVehicleClicked(View view)
	{
		if (vehicleIdentificationLauncher == null)
		{
			vehicleIdentificationLauncher = new VehicleIdentificationLauncher(
					this);
		}

		vehicleIdentificationLauncher.launchVehicleIdentification();
	}

	/**
	 * Views are looked up again on every call. Each field is filled either from the active vehicle
	 * or with the unknown text.
	 */
	private void configureLayoutFromVehicleState()
	{
		Vehicle connectedVehicle = vehicleIdentificationManager
				.getActiveIdentifiedVehicle();

		connectedIcon = (ImageView) findViewById(R.id.connected_vehicle_settings_uscan_connected);
		nameText = (TextView) findViewById(R.id.connected_vehicle_settings_name_value);
		makeText = (TextView) findViewById(R.id.connected_vehicle_settings_make_value);
		modelText = (TextView) findViewById(R.id.connected_vehicle_settings_model_value);
		yearText = (TextView) findViewById(R.id.connected_vehicle_settings_year_value);
		lastScannedText = (TextView) findViewById(R.id.connected_vehicle_settings_last_scanned_value);

		if (connectedVehicle != null)
		{
			UScanImageLoader.loadImageViewFromResource(connectedIcon,
					R.drawable.vci_on);

			nameText.setText(connectedVehicle.getNickName());
			makeText.setText(connectedVehicle.getMake());
			modelText.setText(connectedVehicle.getModel());
			yearText.setText(connectedVehicle.getYear());

			// The vehicle is read again from the store by id because the last log entry comes from
			// the saved record. When there is no saved record or no entry, the not-complete text
			// is shown.
			Vehicle familiarVehicle = vehicleStore
					.getVehicleById(connectedVehicle.getId());

			if (familiarVehicle != null)
			{
				ActivityLogEntry lastLogEntry = familiarVehicle
						.getLastLogEntry();

				if (lastLogEntry != null)
				{
					// Formats the end date of the most recent log entry.
					lastScannedText.setText(UScanConvert
							.leoDateToLastScannedDisplay(getResources(),
									lastLogEntry.getEndDate()));
				}
				else
				{
					lastScannedText
							.setText(R.string.SID_HEADER_NOTCOMPLETE);
				}
			}
			else
			{
				lastScannedText.setText(R.string.SID_HEADER_NOTCOMPLETE);
			}
		}
		else
		{
			UScanImageLoader.loadImageViewFromResource(connectedIcon,
					R.drawable.vci_off);

			nameText.setText(R.string.SID_MSG_UNKNOWN);
			makeText.setText(R.string.SID_MSG_UNKNOWN);
			modelText.setText(R.string.SID_MSG_UNKNOWN);
			yearText.setText(R.string.SID_MSG_UNKNOWN);
			lastScannedText.setText(R.string.SID_MSG_UNKNOWN);
		}
	}

	private class ConnectedVehicleSettingsVehicleIdentificationDelegate
			implements VehicleIdentificationManagerDelegate
	{
		@Override
		public void vehicleIdInitiated()
		{
			// ignore
		}

		@Override
		public void vehicleIdComplete(Vehicle identifiedVehicle,
				List<Vehicle> resolvedVehicles)
		{
			// Outcomes are checked in order: an identified vehicle first, then an ambiguous data
			// block, then an unidentified one. If none of these holds, nothing happens.
			if (identifiedVehicle != null)
			{
				configureLayoutFromVehicleState();
			}
			else if (vehicleIdentificationManager
					.hasAmbiguousVehicleDataBlock())
			{
				// Hands the choice between several candidate vehicles to the selection screen.
				Intent intent = new Intent(
						ConnectedVehicleSettingsActivity.this,
						SelectVehicleActivity.class);
				startActivity(intent);
			}
			else if (vehicleIdentificationManager
					.hasUnidentifiedVehicleDataBlock())
			{
				// The inherited prompt closes the add-vehicle dialog if it is open and, on accept,
				// launches the wizard.
				promptUserToAddIdentifiedVehicle();
			}
		}

		@Override
		public void vehicleDisconnected(boolean isIntentional)
		{
			// Redraws whether or not the disconnect was intentional.
			configureLayoutFromVehicleState();
		}
	}
}
