/*
 * Opens the sensor readings screen with request code 30 and flags whether a VCI is present.
 * launchDataStream stores the vehicle, reads the connection state and picks a path. With saved
 * recordings and an available connection, it checks that the identified vehicle matches. With
 * saved recordings and no connection, it opens playback without a VCI. Otherwise it goes through
 * performLaunchForVciVehicle, whose base-class checks must pass before performLaunch runs.
 */
package com.belralix.uscan.control.activity.scan;

import android.content.Intent;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.SensorReadingsActivity;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.storage.RecordingStorageManager;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.Vehicle;

public class DataStreamLauncher extends VciLauncherBase<DataStreamLauncherDelegate>
{
	public DataStreamLauncher(UScanActivityBase fromActivity)
	{
		super(fromActivity);
	}
	
	/**
	 * Actually performs the launch activity.
	 */
	@Override
	protected void performLaunch()
	{
		// Launch the activity.
		Intent intent = new Intent(parentActivity, SensorReadingsActivity.class);
		// Both launch paths use request code 30, so the parent activity gets the result under the
		// same code either way; only this extra tells the screen which case applies.
		intent.putExtra("is_vci_present", true);
		parentActivity.startActivityForResult(intent, 30);
		
		// Delegates hear of the launch only after startActivityForResult, and only on this
		// VCI-present path; performLaunchWithoutVciPresent never notifies them.
		for(DataStreamLauncherDelegate delegate : mDelegates)
		{
			delegate.dataStreamLaunched();
		}
	}
	
	/**
	 * Actually performs the launch activity when no VCI is present.
	 */
	public void performLaunchWithoutVciPresent()
	{
		// Launch the activity.
		Intent intent = new Intent(parentActivity, SensorReadingsActivity.class);
		intent.putExtra("is_vci_present", false);
		parentActivity.startActivityForResult(intent, 30);
	}
	
	/**
	 * Asks the manager to launch data stream controller.  Performs various checks to ensure that it is ok
	 * to configure data streaming.
	 * 
	 * The specified Vehicle object represents the in-progress vehicle.
	 */
	public void launchDataStream(Vehicle activeVehicle)
	{
		if(activeVehicle != null)
		{
			// Stored before any check because itIsSafeToLaunch compares vciVehicle's id with the
			// identified vehicle and would fail on a null vciVehicle.
			vciVehicle = activeVehicle;
			
			// First, query our device state
			ConnectionActivityState state = connectionManager.getConnectionActivityState();
			
			int connectionState = state.getConnectionStateCode();
			
			// Storage is read here and read again in the else-if. Both branches need at least one
			// saved recording. Example: one recording and CONNECTION_STATE_NOT_ACTIVE opens
			// playback without a VCI. Zero recordings with the same state fall to the last branch,
			// where itIsSafeToLaunch shows the VCI-unavailable dialog.
			if( RecordingStorageManager.getSavedRecordingList(parentActivity.getApplicationContext()).size() >0 && connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)
			{
				Vehicle activeVehicleConnected = vehicleIdentificationManager.getActiveIdentifiedVehicle();
				
				if(activeVehicleConnected == null) // this may occur when user clicks on playback before connecting to the uscan device....
				{
					parentActivity.showSingleButtonDialog(R.string.SID_MSG_CONNECT_USCAN, null, null);
				}
				else if(activeVehicleConnected.getId() != vciVehicle.getId())
				{
					parentActivity.showSingleButtonDialog(R.string.SID_MSG_DIFFERENT_CONNECTED_VEHICLE, null, null);
				}
				else
				{
					// Even after the match above, performLaunchForVciVehicle queries the state
					// again and repeats the vehicle check before launching.
					performLaunchForVciVehicle();
				}
			}
			else if (RecordingStorageManager.getSavedRecordingList(parentActivity.getApplicationContext()).size() >0 && connectionState == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE) // playback without a vehicle being connected
			{
				// No vehicle match check is done on this path, and the log is written after the
				// activity has been started.
				performLaunchWithoutVciPresent();
				Log.e(DataStreamLauncher.class.getSimpleName(),"Before launching PLAYBACK datastream without a VCI present, Connections Activity State = "+
																			getStringValueOfConnectivityState(state.getConnectionStateCode())+
																			" for code =  "+state.getConnectionStateCode());
			}
			else
			{
				// Any state not caught above ends here, including errors such as a wrong brand,
				// which itIsSafeToLaunch then reports with a dialog.
				Log.e(DataStreamLauncher.class.getSimpleName(),"Before launching LIVE datastream without a VCI present, Connections Activity State = "+
						getStringValueOfConnectivityState(state.getConnectionStateCode())+
						" for code =  "+state.getConnectionStateCode());
				performLaunchForVciVehicle();
			}
		}
		else
		{
			Log.w("UScan", "Data stream launch attempted with null parameter.");
		}
	}
	
	/**
	 * Maps a connection state code to its constant's name for log messages only. An unlisted code
	 * yields a text that carries the raw code; for example, 99 gives "...ERROR CODE = 99".
	 */
	private String getStringValueOfConnectivityState(int connectionState)
	{
		StringBuilder result = new StringBuilder();
		switch (connectionState)
	    {
	    	case ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE:
	    		result.append("CONNECTION_STATE_NOT_ACTIVE");
	    		break;
	    		
	    	case ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE:
	    		result.append("CONNECTION_STATE_ACTIVE_AVAILABLE");
	    		break;
	    		
	    	case ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER:
	    		result.append("CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER");
	    		break;
	    		
	    	case ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_DEVICE:
	    		result.append("CONNECTION_STATE_ACTIVE_INVALID_DEVICE");
	    		break;
	    		
	    	case ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO:
	    		result.append("CONNECTION_STATE_ACTIVE_INVALID_LEO");
	    		break;
	    		
	    	case ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE:
	    		result.append("CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE");
	    		break;
	    		
	    	case ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE:
	    		result.append("CONNECTION_STATE_ACTIVE_UNAVAILABLE");
	    		break;

	    	case ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND:
	    		result.append("CONNECTION_STATE_ACTIVE_WRONG_BRAND");
	    		break;
	    		
	    	default:
	    		result.append("UNKNOWN ERROR CAUSED BEFORE LAUNCHING DATA STREAM, ERROR CODE = "+connectionState);

			break;	
	    }
		
		return result.toString();
	}
}
