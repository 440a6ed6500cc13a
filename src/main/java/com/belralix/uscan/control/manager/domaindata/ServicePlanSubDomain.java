/*
 * Builds the upcoming service plan for the vehicle selected in the vehicle profile domain, and
 * records completed services. doInBackground reads the parent domain's selected vehicle and, for
 * one brand setting, calls getServicePlan. getServicePlan rebuilds the vehicle's plan entries when
 * the vehicle is flagged for recalculation, then deduplicates, groups and filters them for
 * display. Each maintenance schedule item yields up to three future entries, spaced either by
 * mileage or by months. recordService stores service records, then regenerates plan entries for
 * the affected maintenance records and persists the vehicle through VehicleStore.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.storage.MaintenanceStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.MaintenanceRecord;
import com.belralix.uscan.model.MaintenanceScheduleItem;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.model.ServiceRecord;
import com.belralix.uscan.model.ServiceRecordGroup;
import com.belralix.uscan.model.Vehicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ServicePlanSubDomain extends KeyedDataSubDomain<ServicePlanSubDomain.Data>
{
	public static final String KEY = "ServicePlanDataDomain";

	// number of future plan items to create per maintenance record
	private static final int SCHEDULE_ITEM_COUNT = 3;

	@Override
	public void doInBackground(Context context)
	{
		Log.i("UScan","Service plan data domain doInBackground");

		// Get the parent DomainData - Active vehicle and service plan item both derive from this
		VehicleProfileDataDomain parentDomain = (VehicleProfileDataDomain)DomainDataManager.getDomainDataManager(context).getDataDomain("VehicleProfileDataDomain");

		// The parent domain must have loaded successfully; otherwise this domain reports failure
		// with an empty Data that still mirrors the parent's vehicle fields.
		if(parentDomain.getResultState())
		{
			Vehicle selectedVehicle = parentDomain.getData().getSelectedVehicle();

			try
			{
				if ( selectedVehicle != null )
				{
					Data data = new Data(parentDomain);

					// For other brands the result state is still true, but the group list stays as
					// the empty list created by the Data constructor.
					if ( AppConstants.SELECTEDBRAND == Brand.ALLSTATE )
					{
						data.setServicePlanGroups(getServicePlan(context,selectedVehicle));
					}
					mData = data;
					setResultState(true);
				}
				else
				{
					setResultState(false);
					mData = new Data(parentDomain);
				}
			}
			catch(Exception e)
			{
				setResultState(false);
				mData = new Data(parentDomain);
				e.printStackTrace();
			}
		}
		else
		{
			setResultState(false);
			mData = new Data(parentDomain);
		}
	}

	/**
	 * Converts the vehicle's average mileage into miles per day using its unit: 0 divides by 7, 1
	 * by 30.4375 and 2 by 365.242. For example, 1000 with unit 1 gives about 32.85 per day. Any
	 * other unit value yields 0.
	 */
	public float getMilesDrivenPerDay(Vehicle curVehicle)
	{
		float result = 0;

		switch ( curVehicle.getAverageMilesUnit() )
		{
			case 0:
				result = curVehicle.getAverageMiles() / 7.0f;
				break;

			case 1:
				result = curVehicle.getAverageMiles() / 30.4375f;
				break;

			case 2:
				result = curVehicle.getAverageMiles() / 365.242f;
				break;
		}

		return result;
	}

	/**
	 * Converts the average mileage into miles per month: unit 0 is multiplied by 4, unit 1 is used
	 * as is, and unit 2 is divided by 12 (12000 becomes 1000). Any other unit yields 0.
	 */
	public float getMilesDrivenPerMonth(Vehicle curVehicle)
	{
		float result = 0;

		switch (curVehicle.getAverageMilesUnit())
		{
			case 0:
				result = curVehicle.getAverageMiles() * 4.0f;
				break;

			case 1:
				result = curVehicle.getAverageMiles();
				break;

			case 2:
				result = curVehicle.getAverageMiles() / 12.0f;
				break;
		}

		return result;
	}

	/**
	 * Reads the vehicle's stored plan entries and returns them as date groups ready for display.
	 * The recalculate flag is cleared before the rebuild so a later call does not rebuild again.
	 */
	public List<ServicePlanGroup> getServicePlan(Context context,Vehicle curVehicle)
	{
		List<ServicePlanEntry> servicePlan;
		List<ServicePlanGroup> result;

		if ( isServiceScheduleExpired() )
		{
			curVehicle.setRecalculateServicePlan(false);
			result = new ArrayList<>();
		}
		else
		{
			if ( curVehicle.getRecalculateServicePlan() )
			{
				curVehicle.setRecalculateServicePlan(false);
				rebuildServicePlan(context,curVehicle,true);
			}

			// Sorting a copy leaves the order of the vehicle's own list unchanged.
			servicePlan = new ArrayList<>(curVehicle.getServicePlan());
			Collections.sort(servicePlan);

			// skip entries whose record number already has an upcoming (not overdue) entry
			List<ServicePlanEntry> uniqueEntries = new ArrayList<>();
			// Because the list is sorted, only the first non-overdue entry per record number
			// survives. Overdue entries never block later entries with the same number.
			for ( ServicePlanEntry entry : servicePlan )
			{
				if ( !findUpcomingServiceByRecNo(uniqueEntries,entry.getRecNo()) )
					uniqueEntries.add(entry);
			}
			servicePlan = uniqueEntries;

			result = new ArrayList<>();

			// Entries that allow grouping and share an exact timestamp are merged into one group.
			// All other entries start a new group dated by that entry.
			for ( ServicePlanEntry currentEntry : servicePlan )
			{
				// check if we have an existing group for this entry
				if ( !addEntryToExistingGroup(result,currentEntry) )
				{
					// no existing group so make a new one
					ServicePlanGroup newGroup = new ServicePlanGroup(currentEntry.getDate());
					newGroup.add(currentEntry);
					result.add(newGroup);
				}
			}

			// Only groups whose first entry is near enough are shown. If none qualify, the first
			// group is returned so the list is never empty while entries exist.
			List<ServicePlanGroup> displayList = new ArrayList<>();
			for ( ServicePlanGroup group : result )
			{
				if ( isInDisplayRange(curVehicle,group) )
					displayList.add(group);
			}

			// no item within proper date range - show 1st item
			if ( (displayList.size() == 0) && (result.size() > 0) )
				displayList.add(result.get(0));
			result = displayList;
		}

		return result;
	}

	/**
	 * Tests only the group's first entry. A mileage entry is in range once the vehicle is within
	 * 5000 miles of it: an entry at 35000 shows when the vehicle reaches 30000. A date-based entry
	 * is in range if it falls before today plus 100 days.
	 */
	private boolean isInDisplayRange(Vehicle vehicle, ServicePlanGroup group)
	{
		boolean result = false;
		ServicePlanEntry curItem = group.get(0);

		// consider service maintenance due 5000 miles from now as in display range
		if ( (curItem.getMileage() > 0) && (vehicle.getMileage() >= (curItem.getMileage() - 5000)) )
		{
			result = true;
		}
		else
		// consider service plan is 100 days from now in display range
		if ( !curItem.getBasedOnMileage() )
		{
			// The mileage test is done first, so a mileage-based entry that is still more than
			// 5000 miles away is never shown because of its date.
			Calendar targetCal = Calendar.getInstance();
			targetCal.add(Calendar.DAY_OF_MONTH,100);
			if ( curItem.getDate().before(targetCal.getTime()) )
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Adds the entry to the first group that also allows grouping and has the same date in
	 * milliseconds. It returns false when the entry does not allow grouping or no group matches.
	 */
	private boolean addEntryToExistingGroup(List<ServicePlanGroup> groupList,ServicePlanEntry currentEntry)
	{
		boolean result = false;

		if ( currentEntry.allowItemGrouping() )
		{
			for ( ServicePlanGroup group : groupList )
			{
				if ( group.allowItemGrouping() && (group.getDate().getTime() == currentEntry.getDate().getTime()) )
				{
					group.add(currentEntry);
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Same matching rule as the plan-entry overload, applied to service records and their groups.
	 */
	private boolean addEntryToExistingGroup(List<ServiceRecordGroup> groupList,ServiceRecord currentEntry)
	{
		boolean result = false;

		if ( currentEntry.allowItemGrouping() )
		{
			for ( ServiceRecordGroup group : groupList )
			{
				if ( group.allowItemGrouping() && (group.getDate().getTime() == currentEntry.getDate().getTime()) )
				{
					group.add(currentEntry);
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * True only if the list already holds an entry with this record number whose status is not
	 * Overdue.
	 */
	private boolean findUpcomingServiceByRecNo(List<ServicePlanEntry> servicePlan,int serviceRecordNum)
	{
		boolean result = false;
		for ( ServicePlanEntry entry : servicePlan )
		{
			if ( entry.getRecNo() == serviceRecordNum )
			{
				if ( entry.getStatus() != ServicePlanEntry.Status.Overdue )
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Regenerates every plan entry from the maintenance schedule stored for the vehicle's
	 * permanent ID. Each valid schedule item has its old entries deleted and then up to three new
	 * ones added. The vehicle is saved once at the end.
	 */
	private void rebuildServicePlan(Context context, Vehicle curVehicle,boolean deleteServiceHistory)
	{
		Log.i("UScan", "Building service plan for vehicle " + curVehicle.getDataBlock().getPermanentVehicleID());
		VehicleStore vehicleStore = VehicleStore.getVehicleStore(context);

		if ( deleteServiceHistory )
			vehicleStore.deleteServiceHistory(curVehicle);

		MaintenanceStore maintenanceStore = MaintenanceStore.getInstance(context);
		List<MaintenanceScheduleItem> maintenanceSchedule = maintenanceStore.getMaintenanceSchedule(curVehicle.getDataBlock().getPermanentVehicleID());
		Log.i("UScan", "Found " + maintenanceSchedule.size() + " maintenance schedule items");

		List<MaintenanceScheduleItem> filteredScheduleItems = new ArrayList<>();

		// filter out duplicates
		for ( MaintenanceScheduleItem item : maintenanceSchedule )
		{
			// Items whose records report sameParameters with an already kept item are dropped, so
			// the first occurrence wins.
			if ( !findSame(filteredScheduleItems,item) )
				filteredScheduleItems.add(item);
		}

		// The oil filter item is taken out before scheduling, so it gets no plan entries of its
		// own.
		groupOilChanges(filteredScheduleItems);

		for ( MaintenanceScheduleItem maintenance : filteredScheduleItems )
		{
			MaintenanceRecord maintenanceRecord = maintenance.getRecord();
			// Items with an invalid frequency are skipped before their existing plan entries are
			// deleted, so any old entries for them stay in place.
			if ( !maintenanceRecord.getFrequency().isValidFrequency() )
			{
				Log.i("UScan","Discarding item " + maintenance.getRecord().toString());
				continue;
			}

			// Clearing this record number's entries first stops a rebuild from adding duplicates
			// next to older entries.
			vehicleStore.deleteServicePlanEntries(curVehicle,maintenanceRecord.getRecNo());
			buildServiceSchedule(context,curVehicle,maintenanceRecord);
		}

		vehicleStore.updateVehicle(curVehicle);
	}

	private boolean findSame(List<MaintenanceScheduleItem> filteredScheduleItems,
	                         MaintenanceScheduleItem item)
	{
		boolean result = false;

		for ( MaintenanceScheduleItem storedItem : filteredScheduleItems )
		{
			if ( storedItem.getRecord().sameParameters(item.getRecord()) )
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Removes the first item with action REP and item code OFLT. If there is none, remove(null)
	 * leaves the list unchanged.
	 */
	private void groupOilChanges(List<MaintenanceScheduleItem> maintenanceSchedule)
	{
		findItem(maintenanceSchedule,"CF","CRCS");
		MaintenanceScheduleItem oilFilterItem = findItem(maintenanceSchedule,"REP","OFLT");

		maintenanceSchedule.remove(oilFilterItem);
	}

	private boolean itemsSameInterval(MaintenanceScheduleItem oilItem, MaintenanceScheduleItem oilFilterItem)
	{
		boolean result = false;

		if ( (oilItem != null) && (oilFilterItem != null) )
		{
			result = oilItem.getRecord().getIntervalMiles() == oilFilterItem.getRecord().getIntervalMiles();
		}

		return result;
	}

	/**
	 * Matches both codes ignoring case and returns the first match, or null when none matches.
	 */
	private MaintenanceScheduleItem findItem(List<MaintenanceScheduleItem> maintenanceSchedule,String actionCode,String partNumber)
	{
		MaintenanceScheduleItem result = null;

		for ( MaintenanceScheduleItem item : maintenanceSchedule )
		{
			if ( (actionCode.compareToIgnoreCase(item.getRecord().getActionCode()) == 0) &&
				 (partNumber.compareToIgnoreCase(item.getRecord().getItemCode()) == 0) )
			{
				result = item;
				break;
			}
		}

		return result;
	}

	/**
	 * Bases the schedule on the last recorded service for this record number, if the vehicle has
	 * one.
	 */
	private void buildServiceSchedule(Context context, Vehicle curVehicle,MaintenanceRecord maintenanceRecord)
	{
		ServiceRecord lastService = curVehicle.getLastServiceFor(maintenanceRecord.getRecNo());

		if ( shouldScheduleBasedOnMileage(curVehicle, maintenanceRecord, lastService) )
		{
			buildServiceScheduleBasedOnMileage(curVehicle,maintenanceRecord,lastService);
		}
		else
		{
			buildServiceScheduleBasedOnDate(curVehicle, maintenanceRecord, lastService);
		}
	}

	/**
	 * Uses mileage when there is no month interval, and dates when there is no mile interval. With
	 * both intervals and no prior service it uses mileage. Otherwise it picks whichever interval
	 * comes sooner: 5000 miles or 6 months at 1000 miles per month gives 5000 < 6000, so mileage
	 * is used.
	 */
	private boolean shouldScheduleBasedOnMileage(Vehicle curVehicle,
	                                             MaintenanceRecord maintenanceRecord,
	                                             ServiceRecord lastService)
	{
		boolean result;

		if ( maintenanceRecord.getIntervalMonths() == 0 )
			result = true;
		else if ( maintenanceRecord.getIntervalMiles() == 0 )
			result = false;
		else if ( lastService == null )
			result = true;
		else
			result = maintenanceRecord.getIntervalMiles() < (maintenanceRecord.getIntervalMonths() * getMilesDrivenPerMonth(curVehicle));

		return result;
	}

	/**
	 * Date entries are stored with mileage 0 and the mileage flag false, so isInDisplayRange
	 * judges them by date.
	 */
	private void buildServiceScheduleBasedOnDate(Vehicle curVehicle,
	                                             MaintenanceRecord maintenanceRecord,
	                                             ServiceRecord lastService)
	{
		Date prevDate;
		Date newServiceDate;

		if ( lastService != null )
		{
			prevDate = lastService.getDate();
		}
		else
		{
			// With no service history, the last service date is estimated from the current mileage
			// and driving rate.
			prevDate = guessServiceDate(curVehicle.getMileage(),getMilesDrivenPerDay(curVehicle),maintenanceRecord.getIntervalMonths());
		}

		for ( int i = 1; i <= SCHEDULE_ITEM_COUNT; i++ )
		{
			// Offsets are counted from the same base date: with a 6-month interval, i = 1, 2 and 3
			// add 182, 365 and 547 days.
			newServiceDate = addMonths(prevDate,i* maintenanceRecord.getIntervalMonths());
			addServicePlan(curVehicle,new ServicePlanEntry(maintenanceRecord,0,newServiceDate,false));
		}
	}

	/**
	 * Plans the next three multiples of the mile interval after the base mileage and estimates a
	 * date for each.
	 */
	private void buildServiceScheduleBasedOnMileage(Vehicle curVehicle,
	                                                MaintenanceRecord maintenanceRecord,
	                                                ServiceRecord lastService)
	{
		int prevMiles;
		int newMiles;
		Date newDate;

		if ( curVehicle.getMileage() == 0 )
		{
			prevMiles = 0;
		}
		else
		{
			// Rounds the current mileage down to a multiple of the interval: 23400 with a 5000
			// interval gives 20000, so the entries fall at 25000, 30000 and 35000.
			prevMiles = (curVehicle.getMileage() - (curVehicle.getMileage() % maintenanceRecord.getIntervalMiles()));
		}

		// A recorded service replaces the rounded value: a service at 22000 gives entries at
		// 27000, 32000 and 37000.
		if ( lastService != null )
		{
			prevMiles = lastService.getMileage();
		}

		for ( int i = 1; i <= SCHEDULE_ITEM_COUNT; i++ )
		{
			// find out when the vehicle will be at the specified mileage
			newMiles = prevMiles + (i * maintenanceRecord.getIntervalMiles());
			newDate = estimateDateAtMiles(curVehicle,newMiles);

			ServicePlanEntry newEntry = new ServicePlanEntry(maintenanceRecord,newMiles,newDate,true);
			addServicePlan(curVehicle,newEntry);
		}
	}

	/**
	 * Drops any entry dated before the current moment, so elapsed targets produce fewer than three
	 * entries.
	 */
	private void addServicePlan(Vehicle curVehicle,ServicePlanEntry servicePlanEntry)
	{
		// only add service plan entries that are not in the past
		ServicePlanEntry entryNow = new ServicePlanEntry(new Date(),null,null,null);

		if ( entryNow.getDate().getTime() <= servicePlanEntry.getDate().getTime() )
			curVehicle.addServicePlan(servicePlanEntry);
	}

	/**
	 * Steps back from today by the days needed to drive the current mileage, then moves forward in
	 * whole intervals until the date is no longer in the past. It then steps back one interval,
	 * giving the latest interval boundary up to now.
	 */
	private Date guessServiceDate(int miles, float dailyMiles,float intervalMonths)
	{
		Calendar estimatedServiceDate = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		
		// move back by the days needed to drive the current mileage
		if ( dailyMiles > 0 )
			estimatedServiceDate.add(Calendar.DAY_OF_MONTH, (int)-(miles/dailyMiles));

		// add intervals until the estimated service date is no longer in the past
		int monthsInDays = (int)(intervalMonths * 30.4375f);

		// For example, with 6 months (182 days) and a start 400 days ago, the date moves to -218,
		// -36 and +146 days, and then returns to -36.
		while ( estimatedServiceDate.before(today) )
		{
			estimatedServiceDate.add(Calendar.DAY_OF_MONTH,monthsInDays);
		}

		// step back one interval to the last estimated service date
		estimatedServiceDate.add(Calendar.DAY_OF_MONTH,-1*monthsInDays);

		return estimatedServiceDate.getTime();
	}

	/**
	 * A month is counted as 30.4375 days with the fraction truncated, so 1 month adds 30 days and
	 * 12 months add 365.
	 */
	private Date addMonths(Date startDate,float intervalMonths)
	{
		Calendar date = Calendar.getInstance();
		date.setTime(startDate);

		int monthsInDays = (int)(intervalMonths * 30.4375f);

		date.add(Calendar.DAY_OF_MONTH,monthsInDays);
		
		return date.getTime();
	}


	/**
	 * Days ahead are (target - current miles) / miles per day, truncated: 33000 target, 30000
	 * current and 40 per day give 75 days from now. Targets below the current mileage give past
	 * dates.
	 */
	private Date estimateDateAtMiles(Vehicle curVehicle,int miles)
	{
		float milesDrivenPerDay = getMilesDrivenPerDay(curVehicle);
		int curMiles = curVehicle.getMileage();
		
		float daysToMileage = (miles - curMiles) / milesDrivenPerDay;
		
		// return current date + daysToMileage;
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH,(int)daysToMileage);
		
		return date.getTime();
	}

	/**
	 * Groups records in the order the collection yields them, using the same date rule as the plan
	 * groups.
	 */
	public List<ServiceRecordGroup> groupServiceRecords(Collection<ServiceRecord> serviceRecords)
	{
		List<ServiceRecordGroup> result = new ArrayList<>();

		for ( ServiceRecord serviceRecord : serviceRecords )
		{
			if ( !addEntryToExistingGroup(result,serviceRecord) )
			{
				// no existing group so make a new one
				ServiceRecordGroup newGroup = new ServiceRecordGroup(serviceRecord.getDate());
				newGroup.add(serviceRecord);
				result.add(newGroup);
			}
		}

		return result;
	}

	/**
	 * If srGroup is null, a new service record is created for each entry in spGroup, which must
	 * then be non-null. Otherwise srGroup's existing records are updated. Plan entries are then
	 * regenerated and the vehicle is saved.
	 */
	public void recordService(Context context,
	                          Vehicle curVehicle,
	                          ServiceRecordGroup srGroup,
	                          ServicePlanGroup spGroup,
	                          int mileage,
	                          Date date,
	                          String comment,
	                          boolean updateVehicleMileage,
	                          boolean deleteServiceHistory)
	{
		VehicleStore vehicleStore = VehicleStore.getVehicleStore(context);
		MaintenanceStore maintenanceStore = MaintenanceStore.getInstance(context);

		// delete current service history if requested
		if ( deleteServiceHistory )
			vehicleStore.deleteServiceHistory(curVehicle);

		// 1.a. *** Add service record
		if ( srGroup == null )
		{
			for ( ServicePlanEntry planEntry : spGroup.getEntries() )
			{
				ServiceRecord serviceRecord = new ServiceRecord(context,planEntry,mileage,date,comment);
				curVehicle.addServiceRecord(serviceRecord);
			}
		}
		else
		// 1.b. *** update all service record
		{
			for ( ServiceRecord serviceRecord : srGroup.getEntries() )
			{
				serviceRecord.update(mileage,date,comment);

				// After the history was deleted, the updated records are marked new and added
				// again instead of updated in place.
				if ( deleteServiceHistory )
				{
					serviceRecord.setNew();
					curVehicle.addServiceRecord(serviceRecord);
				}
				else
				{
					vehicleStore.updateRecord(serviceRecord);
				}
			}
		}

		// 2. *** Update vehicle mileage if requested
		if ( updateVehicleMileage )
		{
			curVehicle.setMileage(mileage);
		}

		// 3.a. *** Generate Future Schedules of service plan
		if ( deleteServiceHistory )
		{
			// The history was already cleared above and the records were just added again, so the
			// rebuild must not delete history a second time.
			rebuildServicePlan(context, curVehicle, false);
		}
		else
		{
			List<Integer> recordNums = getRecordNumbers(srGroup,spGroup);

			for (Integer rn : recordNums)
			{
				// Record number 0 is skipped: no maintenance record is loaded for it and no
				// schedule is rebuilt.
				if (rn != 0)
				{
					vehicleStore.deleteServicePlanEntries(curVehicle, rn);

					MaintenanceRecord maintenanceRec = maintenanceStore.getMaintenanceRecord(rn);
					buildServiceSchedule(context, curVehicle, maintenanceRec);
				}
			}
		}

		// 4. *** Commit all changes
		vehicleStore.updateVehicle(curVehicle);
	}

	/**
	 * Takes record numbers from srGroup when it is present, otherwise from spGroup. Duplicates are
	 * kept.
	 */
	private List<Integer> getRecordNumbers(ServiceRecordGroup srGroup,ServicePlanGroup spGroup)
	{
		List<Integer> recordNums = new ArrayList<>();

		if ( srGroup != null )
		{
			for (ServiceRecord sr : srGroup.getEntries())
				recordNums.add(sr.getRecordNo());
		}
		else
		{
			for (ServicePlanEntry se : spGroup.getEntries())
				recordNums.add(se.getRecNo());
		}

		return recordNums;
	}

	private static boolean isServiceScheduleExpired()
	{
		Calendar expCal = Calendar.getInstance();
		expCal.set(2016, Calendar.FEBRUARY, 1);

		return expCal.before(Calendar.getInstance());
	}

	/**
	 * Domain result: the parent's selected vehicle and lock flag, plus the service plan groups to
	 * display.
	 */
	public static class Data extends SelectedVehicleData
	{
		private List<ServicePlanGroup> mServicePlanGroups;

		public List<ServicePlanGroup> getServicePlanGroups()
		{
			return mServicePlanGroups;
		}

		public void setServicePlanGroups(List<ServicePlanGroup> servicePlanGroups)
		{
			this.mServicePlanGroups = servicePlanGroups;
		}

		/**
		 * Starts with an empty group list, so consumers receive an empty list rather than null
		 * when no plan is computed.
		 */
		public Data(VehicleProfileDataDomain parentDomain)
		{
			setSelectedVehicle(parentDomain.getData().getSelectedVehicle());
			setIsDVDBLocked(parentDomain.getData().getIsDVDBLocked());

			this.mServicePlanGroups = new ArrayList<>();
		}
	}

	@Override
	public String getKey()
	{
		return KEY;
	}

}
