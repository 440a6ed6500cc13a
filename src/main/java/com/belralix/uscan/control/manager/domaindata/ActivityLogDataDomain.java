/*
 * Builds the activity log view data for the vehicle currently selected in the vehicle profile
 * domain. It loads that vehicle's log entries from the store and gives each one a display string
 * for its last scan. READCODES entries get the read and erase indices from the vehicle's matching
 * module. Descriptions are masked when the vehicle lacks the ABS or SRS navigation permission.
 * Each failure path still publishes a Data object with a false result state.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.model.VehicleNavigationState;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogDataDomain extends KeyedDataDomain<ActivityLogDataDomain.Data> {
	
	public static final String KEY = "ActivityLogDataDomain";
	
	public ActivityLogDataDomain()
	{
		
		
	}
	
	@Override
	public void doInBackground(Context context)
	{
		Log.i("UScan", "Activity Log data domain doInBackground");
		DomainDataManager dataManager = DomainDataManager.getDomainDataManager(context);
		VehicleProfileDataDomain vpd = (VehicleProfileDataDomain) dataManager.getDataDomain("VehicleProfileDataDomain");
		// The profile domain must already hold a result, because its selected vehicle and lock
		// flag are copied into every Data built here.
		boolean fine = vpd.getResultState();
		
		if (!fine)
		{
			setResultState(false);
			mData = new Data(vpd);
			return;
		}
		
		
		Resources res = context.getResources();
		
		Vehicle vehicle = vpd.getData().getSelectedVehicle();
		
		try
		{
			if (vehicle != null)
			{
				VehicleNavigationState navigationState = vehicle.getNavigationState();
				// permission 0 is ABS, permission 1 is SRS
				boolean absPermission = navigationState.doesVehicleHaveThisNavigationPermission(0);
				boolean srsPermission = navigationState.doesVehicleHaveThisNavigationPermission(1);
				
				Data data = new Data(vpd);
				ActivityLogStore log = ActivityLogStore.getActivityLogStore(context);
				// The list returned by the store replaces the empty list made in the Data
				// constructor, so later addActivityLogEntries calls append to the store's list.
				data.setActivityLogEntries(log.getEntriesByVehicle(vpd.getData().getSelectedVehicle(), false));
				
				for (ActivityLogEntry entry : data.getActivityLogEntries())
				{
					entry.setScanDisplayString(UScanConvert.leoDateToLastScannedDisplay(res, entry.getEndDate()));
					
					DiagnosticsModule module = entry.getDiagnosticsItem().getModule();
					
					// update the module default indices
					if (entry.getProcess().getId().equals("READCODES"))
					{
						for (VehicleModuleXRef ref : vehicle.getModules())
						{
							if (ref.getModule().getId().equals(entry.getDiagnosticsItem().getModule().getId()) )
							{
								// Only the first vehicle module whose id matches the entry's
								// module is used, because of the break.
								module.setVehicleCodeIndices(ref.getReadIndex(), ref.getEraseIndex());
								break;
							}
						}
					}
					
					if (!absPermission && entry.getHasABSLicensedCodesInResults())
					{
						entry.setDescription(res.getString(R.string.SID_MSG_ABS_ACTIVITY_LOG_MASK));
					}
					
					// The SRS check runs after the ABS check, so an entry with both kinds of
					// licensed codes on a vehicle with neither permission keeps the SRS mask text.
					if (!srsPermission && entry.getHasSRSLicensedCodesInResults())
					{
						entry.setDescription(res.getString(R.string.SID_MSG_SRS_ACTIVITY_LOG_MASK));
					}
				}
				
				mData = data;
				setResultState(true);
			}
			else
			{
				setResultState(false);
				mData = new Data(vpd);
			}
		}
		catch (Exception ex)
		{
			// Any exception while loading or decorating entries discards the partly built data and
			// publishes an empty entry list with a false result.
			setResultState(false);
			mData = new Data(vpd);
			ex.printStackTrace();
		}
	}
	
	public static class Data extends SelectedVehicleData
	{
		
		private List<ActivityLogEntry> mActivityLogEntries;
		
		public List<ActivityLogEntry> getActivityLogEntries() {
			return mActivityLogEntries;
		}

		public void setActivityLogEntries(List<ActivityLogEntry> mActivityLogEntries) {
			this.mActivityLogEntries = mActivityLogEntries;
		}
		
		public void addActivityLogEntries(ActivityLogEntry entry) {
			this.mActivityLogEntries.add(entry);
		}
		
		/**
		 * Copies the selected vehicle and the DVDB lock flag from the profile domain and starts
		 * with an empty, non-null entry list.
		 */
		public Data(VehicleProfileDataDomain vpd)
		{
			setSelectedVehicle(vpd.getData().getSelectedVehicle());
			setIsDVDBLocked(vpd.getData().getIsDVDBLocked());
			mActivityLogEntries = new ArrayList<ActivityLogEntry>();
		}
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
