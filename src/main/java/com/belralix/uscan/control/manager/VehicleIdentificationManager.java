package com.belralix.uscan.control.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.ArrayList;
import java.util.List;

public class VehicleIdentificationManager extends UScanDelegateAggregateBase<VehicleIdentificationManagerDelegate> implements Application.ActivityLifecycleCallbacks
{
	private VehicleIdentificationManagerConnectionEventHandler connectionHandler = new VehicleIdentificationManagerConnectionEventHandler();
	private VehicleIdentificationManagerLogDelegate logHandler;
	private ConnectionManager connectionManager;
	private VehicleProfileDataDomain vehicleDomain;
	private ServiceLogManager logManager;
	private ToastManager toastManager;
	private List<Vehicle> activeAmbiguousVehicles;
	private VehicleIDDataBlock activeVehicleDataBlock;
	private Vehicle activeIdentifiedVehicle;
	private VehicleIdentificationTask identificationTask;
	private boolean hasVehicleSelectionBeenOffered;
	private boolean isRunningVehicleIdTask;
	private boolean isVehicleIdPendingRebrand;
	Activity currentActivity;
	
	private static VehicleIdentificationManager singletonManager;

	/**
	 * Waits POST_CONNECT_SLEEP_MILLIS off the UI thread, then starts vehicle ID from onPostExecute
	 * on the UI thread.
	 */
	private class VehicleIdentificationTask extends AsyncTask<Void, Void, Void>
	{
		private static final int POST_CONNECT_SLEEP_MILLIS = 30;

		@Override
		protected Void doInBackground(Void... params)
		{
			Log.d("UScan", "VehicleIdentificationManager identification task doInBackground.");
			
			try
			{
				Thread.sleep(POST_CONNECT_SLEEP_MILLIS);
			}
			catch (InterruptedException excp)
			{
				Log.e("UScan", "VehicleIdentificationManager failed sleeping post connect: " + excp.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param)
		{
			Log.d("UScan", "VehicleIdentificationManager identification task onPostExecute.");
			// Cleared first so a later runVehicleIdentificationTask does not cancel a task that
			// has already finished.
			identificationTask = null;
			if (!isCancelled())
			{
				// While a rebrand is needed or active, vehicle ID is only flagged; rebrandComplete
				// reruns this task once the rebrand ends.
				if (logManager.isRebrandNeeded() || logManager.isRebrandActive())
					isVehicleIdPendingRebrand = true;
				else
				{
					if (connectionManager.runVehicleIDOnActiveConnection().isTaskLaunched())
					{
						isRunningVehicleIdTask = true;
						for (VehicleIdentificationManagerDelegate eachDelegate :  mDelegates)
							eachDelegate.vehicleIdInitiated();
					}
					else
						for (VehicleIdentificationManagerDelegate eachDelegate : mDelegates)
							eachDelegate.vehicleIdComplete(null, null);
				}
			}
		}
	}

	/**
	 * Hops through a background step so the clear runs later on the UI thread rather than inside
	 * the caller's current call; args[0] is the notifyAsRemoval flag.
	 */
	private class ClearIdentifiedVehicleTask extends AsyncTask<Boolean, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Boolean... args)
		{
			return args[0];
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			clearActiveIdentifiedVehicle(result);
		}
	}

	/**
	 * Takes the application context: the constructor casts it to Application to register lifecycle
	 * callbacks, and the singleton outlives any single activity.
	 */
	private VehicleIdentificationManager(Context context)
	{
		connectionManager = ConnectionManager.getManager(context);
		connectionManager.addDelegate(connectionHandler);
		logHandler = new VehicleIdentificationManagerLogDelegate();
		logManager = ServiceLogManager.getManager(context);
		logManager.addDelegate(logHandler);
		hasVehicleSelectionBeenOffered = false;
		isRunningVehicleIdTask = false;
		isVehicleIdPendingRebrand = false;
		toastManager = ToastManager.getManager(context);
		((Application)context).registerActivityLifecycleCallbacks(this);
		Log.d("UScan", "Registered for Activity Life Cycle Callbacks");
		vehicleDomain = (VehicleProfileDataDomain)DomainDataManager.getDomainDataManager(context).getDataDomain("VehicleProfileDataDomain");

		resetVehicleState();
	}

	/**
	 * Lazily creates the single instance and always passes the application context, so a caller
	 * may hand in an activity.
	 */
	public static synchronized VehicleIdentificationManager getManager(Context context)
	{
		if (singletonManager == null)
			singletonManager = new VehicleIdentificationManager(context.getApplicationContext());
		return singletonManager;
	}

	public VehicleIDDataBlock getActiveVehicleIDDataBlock()
	{
		return activeVehicleDataBlock;
	}

	public Vehicle getActiveIdentifiedVehicle()
	{
		return activeIdentifiedVehicle;
	}

	public List<Vehicle> getActiveAmbiguousVehicles()
	{
		return activeAmbiguousVehicles;
	}

	public boolean hasUnidentifiedVehicleDataBlock()
	{
		return activeVehicleDataBlock != null && activeIdentifiedVehicle == null;
	}

	public boolean hasAmbiguousVehicleDataBlock()
	{
		return activeVehicleDataBlock != null && activeIdentifiedVehicle == null && activeAmbiguousVehicles != null;
	}

	public boolean hasActiveVehicleThatRequestsSelection()
	{
		return activeIdentifiedVehicle != null && !hasVehicleSelectionBeenOffered;
	}

	public void promptedActiveVehicleSelection()
	{
		// User has seen the option to select the active identified vehicle and should not be prompted again
		hasVehicleSelectionBeenOffered = true;
	}

	/**
	 * At most one pending task: cancel(true) interrupts the previous task's sleep before a new one
	 * is queued.
	 */
	public void runVehicleIdentificationTask()
	{
		if (identificationTask != null)
			identificationTask.cancel(true);
		identificationTask = new VehicleIdentificationTask();
		identificationTask.execute();
	}

	public void matchDataBlockToVehicles()
	{
		// Runs only when a data block is loaded but no vehicle is chosen yet, so the matchers
		// start from a null identified vehicle.
		if (hasUnidentifiedVehicleDataBlock())
		{
			// The matchers only set fields on success, so stale results must be cleared first.
			activeAmbiguousVehicles = null;
			hasVehicleSelectionBeenOffered = false;
			
			matchVehiclesByVehicleIDDataBlock(activeVehicleDataBlock);
		
			// For the unique match case, do some additional work for associating the vehicle data block with this vehicle
			if (activeIdentifiedVehicle != null && activeVehicleDataBlock.getPermanentVehicleID() == -1)
				updateIdentifiedVehiclesDataBlocks();
			}
	}

	/**
	 * Returns false and changes nothing unless the candidate is in the current ambiguous list,
	 * matched by Vehicle.equals.
	 */
	public boolean disambiguateVehicleDataBlock(Vehicle candidate)
	{
		boolean success = false;
		if (activeVehicleDataBlock != null && activeIdentifiedVehicle == null && activeAmbiguousVehicles != null && activeAmbiguousVehicles.contains(candidate))
		{
			success = true;
			activeIdentifiedVehicle = candidate;
			activeAmbiguousVehicles = null;
			hasVehicleSelectionBeenOffered = false;
			updateIdentifiedVehiclesDataBlocks();	
	
			dispatchVehicleIdCompleteToDelegates();
		}
		
		return success;
	}

	public void validateConnectedVehicleAfterRemoval(Vehicle removedVehicle, boolean notifyAsRemoval)
	{
		// Vehicles are compared by id, not by reference. notifyAsRemoval only chooses a deferred
		// or an immediate clear.
		if (activeIdentifiedVehicle != null && removedVehicle != null && activeIdentifiedVehicle.getId() == removedVehicle.getId())
			if (notifyAsRemoval)
				new ClearIdentifiedVehicleTask().execute(true);
			else
				clearActiveIdentifiedVehicle(true);
	}

	/**
	 * No-op when nothing is identified. The data block is kept, so hasUnidentifiedVehicleDataBlock
	 * turns true again and matching can rerun.
	 */
	public void clearActiveIdentifiedVehicle(boolean notifyAsRemoval)
	{
		if (activeIdentifiedVehicle != null)
		{
			activeIdentifiedVehicle = null;
			hasVehicleSelectionBeenOffered = false;
			
			for (VehicleIdentificationManagerDelegate eachDelegate : mDelegates)
				eachDelegate.vehicleDisconnected(notifyAsRemoval);
			
			writePermanentVehicleIDToVCI(-1, -1);
		}
	}

	private void dispatchVehicleIdCompleteToDelegates()
	{
		// Either argument may be null: a unique match has no ambiguous list, and no match has
		// neither.
		for (VehicleIdentificationManagerDelegate eachDelegate :mDelegates)
			eachDelegate.vehicleIdComplete(activeIdentifiedVehicle, activeAmbiguousVehicles);
	}
	
	private void matchVehiclesByVehicleIDDataBlock(VehicleIDDataBlock dataBlock)
	{
		final VehicleProfileDataDomain.Data vehicleProfiles = vehicleDomain.getData();
		final List<Vehicle> candidates = vehicleProfiles.getAvailableVehicles();

		// Priority is VIN, then permanent ID, then full data; only one strategy runs per block.
		if (!dataBlock.isVINEmpty())
			matchVehiclesFromListUsingVIN(candidates, dataBlock);
		else if (dataBlock.isPermanentIDValid())
			matchVehiclesFromListUsingPermanentID(candidates, dataBlock);
		else
			matchVehiclesFromListUsingData(candidates, dataBlock);
	}

	private void matchVehiclesFromListUsingVIN(List<Vehicle> candidates, VehicleIDDataBlock dataBlock)
	{
		// Use VIN as our match
		for (Vehicle eachCandidate : candidates)
			if (eachCandidate.getDataBlock().isEqualToDataBlockByVIN(dataBlock))
			{
				// The first VIN match wins; later candidates with the same VIN are ignored.
				activeIdentifiedVehicle = eachCandidate;
				break;
			}
	
		// If we didn't match, provide a list of vehicles with no VIN that need user confirmation
		if (activeIdentifiedVehicle == null)
		{
			List<Vehicle> vehicles = new ArrayList<Vehicle>();
			for (Vehicle eachCandidate : candidates)
				if (eachCandidate.getDataBlock().isVINEmpty())
					vehicles.add(eachCandidate);
			
			// With no VIN match and no VIN-less vehicles, both results stay null and the block
			// stays unidentified.
			if (vehicles.size() > 0)
				activeAmbiguousVehicles = vehicles;
		}
	}

	private void matchVehiclesFromListUsingPermanentID(List<Vehicle> candidates, VehicleIDDataBlock dataBlock)
	{
		// Using the PermanentID as our match
		List<Vehicle> matchedVehicles = new ArrayList<Vehicle>();
		for (Vehicle eachCandidate : candidates)
			if (eachCandidate.getDataBlock().isEqualToDataBlockByPermanentID(dataBlock))
				matchedVehicles.add(eachCandidate);

		switch (matchedVehicles.size())
		{
			case 1:			// Unique match
				activeIdentifiedVehicle = matchedVehicles.get(0);
				break;
			case 0:			// No match, leave the data for the user to confirm later
				break;
			default:		// Multiple matches, provide the list for user confirmations
				activeAmbiguousVehicles = matchedVehicles;
				break;
		}
	}

	private void matchVehiclesFromListUsingData(List<Vehicle> candidates, VehicleIDDataBlock dataBlock)
	{
		// No VIN or Permanent ID to use to match, fall back to using complete data match
		List<Vehicle> fullDataMatch = new ArrayList<Vehicle>();
		for (Vehicle eachCandidate : candidates)
			if (eachCandidate.getDataBlock().isEqualToDataBlockByData(dataBlock))
				fullDataMatch.add(eachCandidate);
			
		switch (fullDataMatch.size())
		{
			case 1:			// Unique full data match, write this vehicle's Garage ID and continue
				activeIdentifiedVehicle = fullDataMatch.get(0);
				break;
			case 0:			// No full data match, try using vehicles with no VehicleIDDataBlocks
				// Determine if any vehicles have no VehicleIDDataBlocks we can link the garage vehicle to
				List<Vehicle> vehiclesToLinkTo = new ArrayList<Vehicle>();
				// Unlinked vehicles are offered as link targets;
				// updateIdentifiedVehiclesDataBlocks marks a vehicle linked, so it drops out of
				// later lists.
				for (Vehicle eachCandidate : candidates)
					if (!eachCandidate.getDataBlock().isLinkedToVehicle())
						vehiclesToLinkTo.add(eachCandidate);
				
				if (vehiclesToLinkTo.size() > 0)	// Record to match up with user's selection
					activeAmbiguousVehicles = vehiclesToLinkTo;
				
				// Otherwise we failed. Leave the data for the user to confirm and link later
				break;
			default:		// Multiple full data matches, provide the list for user confirmations
				activeAmbiguousVehicles = fullDataMatch;
				break;
		}
	}

	/**
	 * Requires activeIdentifiedVehicle and activeVehicleDataBlock to be non-null. Copies the
	 * tool's block into the garage record, saves it, then writes the IDs to the tool.
	 */
	private void updateIdentifiedVehiclesDataBlocks()
	{
		VehicleIDDataBlock dataBlock = activeIdentifiedVehicle.getDataBlock();

		// Update the garage record's reference to its garage ID
		dataBlock.setGarageID(activeIdentifiedVehicle.getId());
		
		// Update the garage record's vehicle data block to match the scan tool
		dataBlock.setModuleCount(activeVehicleDataBlock.getModuleCount());
		dataBlock.setModuleData(activeVehicleDataBlock.getModuleData());
		dataBlock.setO2MonitorMap(activeVehicleDataBlock.getO2MonitorMap());
		dataBlock.setVehicleProtocol(activeVehicleDataBlock.getVehicleProtocol());
		dataBlock.setLinkedToVehicle(true);
		
		// An empty tool VIN leaves the garage record's existing VIN in place.
		if (!activeVehicleDataBlock.isVINEmpty())
			dataBlock.setVIN(activeVehicleDataBlock.getVIN());
				
		// Write update to the garage database
		vehicleDomain.updateVehicleButDoNotSelect(activeIdentifiedVehicle);
		
		// Update the scan tool
		writePermanentVehicleIDToVCI(activeIdentifiedVehicle.getId(), dataBlock.getPermanentVehicleID());
	}

	private void writePermanentVehicleIDToVCI(int garageID, int permanentID)
	{
		// Write this vehicle's Garage ID for future matching, only while connected (state code 5)
		int connectionState = connectionManager.getConnectionActivityState().getConnectionStateCode();
		if (connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)
		{
			// The active block itself is updated before it is sent, so later reads of
			// getActiveVehicleIDDataBlock see the new IDs.
			activeVehicleDataBlock.setGarageID(garageID);
			activeVehicleDataBlock.setPermanentVehicleID(permanentID);
			connectionManager.runSetPermanentVehicleIDOnActiveConnection(activeVehicleDataBlock);
		}
	}

	/**
	 * Leaves isRunningVehicleIdTask and isVehicleIdPendingRebrand as they are; callers manage
	 * those separately.
	 */
	private void resetVehicleState()
	{
		activeVehicleDataBlock = null;
		activeIdentifiedVehicle = null;
		activeAmbiguousVehicles = null;
		hasVehicleSelectionBeenOffered = false;
	}
	
	public boolean getIsRunningVehicleIdTask()
	{
		return isRunningVehicleIdTask;
	}

	private class VehicleIdentificationManagerConnectionEventHandler extends SimpleConnectionManagerDelegate
	{
		@Override
		public void connectionAttemptComplete(Integer attemptID, VCIConnection connection, UScanDevice device)
		{
			// Starts identification only once per connection; a connection that already attempted
			// vehicle ID is skipped.
			if (connection != null && connection.isConnected() && !connection.hasAttemptedVehicleId())
				runVehicleIdentificationTask();
		}

		@Override
		public void connectionClosed()
		{
			// Captured before resetVehicleState, which nulls the vehicle this check depends on.
			boolean hadConnectedVehicle = activeIdentifiedVehicle != null;
			
			resetVehicleState();
			if (hadConnectedVehicle)
			{
				for (VehicleIdentificationManagerDelegate eachDelegate : mDelegates)
					eachDelegate.vehicleDisconnected(false);

				// Present a dialog to the user if they were connected, to let them know to reconnect with the tool
				if (currentActivity == null) {
					Log.w("UScan", "Connection closed happened while no current activity!");
					return;
				}
				// Only UScanActivityBase offers the dialog; any other activity gets a toast with
				// the same message.
				if (!(currentActivity instanceof UScanActivityBase)) {
					toastManager.displayTextToast(currentActivity.getResources().getString(R.string.SID_MSG_VEHICLE_WAS_MOVING));
				} else {
					((UScanActivityBase)currentActivity).showSingleButtonDialog(R.string.SID_MSG_VEHICLE_WAS_MOVING, currentActivity.getResources().getString(R.string.SID_TITLE_CONNECT_ADAPTER), null);
				}
			}
		}

		@Override
		public void vehicleIdComplete(LeoException exception)
		{
			if (taskWasSuccessful(exception))
			{
				activeVehicleDataBlock = new VehicleIDDataBlock();
				try
				{
					activeVehicleDataBlock.load();
					Log.i("UScan", "VehicleIdentificationManager read VehicleIDDataBlock:\n" + activeVehicleDataBlock.toString());
				}
				catch (LeoException excp)
				{
					// A failed load leaves the block null, so matchDataBlockToVehicles does
					// nothing and delegates get null results.
					activeVehicleDataBlock = null;
					Log.e("UScan", "VehicleIdentificationManager failed to load VehicleIDDataBlock: " + excp.getMessage());
				}
				
				matchDataBlockToVehicles();
			}
			else
				resetVehicleState();
			
			// Cleared before dispatch so delegates reading getIsRunningVehicleIdTask see false.
			isRunningVehicleIdTask = false;
			dispatchVehicleIdCompleteToDelegates();
		}
	}
	
	private class VehicleIdentificationManagerLogDelegate implements ServiceLogManagerDelegate
	{
		@Override
		public void rebrandComplete()
		{
			// Run the vehicle ID task that was deferred while a rebrand was pending
			if (isVehicleIdPendingRebrand)
			{
				isVehicleIdPendingRebrand = false;
				runVehicleIdentificationTask();
			}
		}

		@Override
		public void rebrandNeeded()
		{
		}
	}

	// Track the newly created activity as the current one
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) 
	{
		Log.i("UScan", String.format("onActivityCreated(%s)", activity.getLocalClassName()));
		this.currentActivity = activity;
	}

	// Track the started activity as the current one
	@Override
	public void onActivityStarted(Activity activity)
	{
		Log.i("UScan", String.format("onActivityStarted(%s)", activity.getLocalClassName()));
		this.currentActivity = activity;
	}

	// This is called when an activity is brought to the foreground
	@Override
	public void onActivityResumed(Activity activity) 
	{
		Log.i("UScan", String.format("onActivityResumed(%s)", activity.getLocalClassName()));
		this.currentActivity = activity;
	}

	// If the current activity is this one then set it to null
	@Override
	public void onActivityPaused(Activity activity) 
	{
		Log.i("UScan", String.format("onActivityPaused(%s) - Current Activity[%s]", activity.getLocalClassName(), this.currentActivity != null? this.currentActivity.getLocalClassName(): "null"));
		// Compared by instance, not class name: when A opens a second A, the old one's
		// onActivityStopped after the new one's onActivityResumed leaves the new one current.
		if (this.currentActivity != null && this.currentActivity == activity)
			this.currentActivity = null;
	}

	// If the current activity is this one then set it to null
	@Override
	public void onActivityStopped(Activity activity) 
	{
		Log.i("UScan", String.format("onActivityStopped(%s) - Current Activity[%s]", activity.getLocalClassName(), this.currentActivity != null? this.currentActivity.getLocalClassName(): "null"));
		if (this.currentActivity != null && this.currentActivity == activity)
			this.currentActivity = null;
	}

	// If the current activity is this one then set it to null
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) 
	{
		Log.i("UScan", String.format("onActivitySaveInstanceState(%s) - Current Activity[%s]", activity.getLocalClassName(), this.currentActivity != null? this.currentActivity.getLocalClassName(): "null"));
		if (this.currentActivity != null && this.currentActivity == activity)
			this.currentActivity = null;
	}

	// If the current activity is this one then set it to null
	@Override
	public void onActivityDestroyed(Activity activity) 
	{
		Log.i("UScan", String.format("onActivityDestroyed(%s) - Current Activity[%s]", activity.getLocalClassName(), this.currentActivity != null? this.currentActivity.getLocalClassName(): "null"));
		if (this.currentActivity != null && this.currentActivity == activity)
			this.currentActivity = null;
	}
}
