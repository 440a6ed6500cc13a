/*
 * Resolves the diagnostics item that the selected vehicle's navigation state points at and builds
 * its screen data in the background. If the vehicle changed since the last run, it publishes an
 * empty result and raises a flag. Later runs stop early until the UI clears that flag with
 * unlockSelectedVehicleNavigationState. Otherwise it reloads the item and its activity log entry
 * from disk and applies the custom parameters. It then picks an adapter by navigation destination
 * and lets that adapter fill the Data and set its permission levels. The lock keeps the flag, the
 * published data and the result state consistent for readers on other threads.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.diagnostics.CodeLookupAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.DefaultAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.DesiredDestinationAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.GeneralAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.IMMonitorsAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.ModuleListAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.QuickCheckAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.RootAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.SingleCodeAdapter;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.model.Vehicle;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DiagnosticsItemDataDomain extends KeyedDataDomain<DiagnosticsItemDataDomain.Data> {
	
	public static final String KEY = "DiagnosticsItemDataDomain";
	
	/**
	 * Held whenever the navigate flag is written together with mData and the result state, and
	 * when the flag is read through its getter.
	 */
	public ReentrantLock mLock = new ReentrantLock();
	
	public boolean mPleaseNavigateToSelectedVehicle = false;
	public boolean getPleaseNavigateToSelectedVehicle()
	{
		boolean ret = false;
		mLock.lock();
		ret = mPleaseNavigateToSelectedVehicle;
		mLock.unlock();
		return ret;
	}
	/**
	 * Clearing the flag lets the next doInBackground run past the early return and load data for
	 * the newly selected vehicle.
	 */
	public void unlockSelectedVehicleNavigationState()
	{
		mLock.lock();
		mPleaseNavigateToSelectedVehicle = false;
		mLock.unlock();
	}
	
	public DiagnosticsItemDataDomain()
	{
		super();
	}
	
	@Override
	public void doInBackground(Context context)
	{
		Log.i("UScan", "Diagnostics Item Data doInBackground");
		
		DomainDataManager dataManager = DomainDataManager.getDomainDataManager(context);
		VehicleProfileDataDomain vpd = (VehicleProfileDataDomain) dataManager.getDataDomain("VehicleProfileDataDomain");
		Data mdata = this.getData();
		boolean result = vpd.getResultState();
		
		if (result)
		{
			Vehicle vehicle = vpd.getData().getSelectedVehicle();
			
			// first, see if the previous diagnostics navigation state occurred on the current vehicle, 
			// if not then we don't navigate to the context of the diagnostics item use case.
			if (mdata != null)
			{
				Log.i("UScan", "Inspecting previous diagnostics item navigation state");
				// While the flag is set, every run returns here and the data published at the
				// vehicle change stays in place.
				if (mPleaseNavigateToSelectedVehicle)
				{
					Log.i("UScan", "Diagnostics Item Domain Stuck Waiting for UI To Navigate.");
					return;
				}
				
				Vehicle previousVehicle = mdata.getSelectedVehicle();
				// Example: the previous Data held vehicle id 3 and the profile now selects id 5.
				// The result goes false, the Data has no item or entry, and the flag becomes true.
				// A previous Data with no vehicle skips this check.
				if (previousVehicle != null && previousVehicle.getId() != vehicle.getId())
				{
					Log.i("UScan", "Setting please navigate to selected vehicle to true");
					
					mLock.lock();
						setResultState(false);
						mData = new DiagnosticsItemDataDomain.Data(vpd, null, null);
						mPleaseNavigateToSelectedVehicle = true;
					mLock.unlock();
					
					return;
				}
			} 
			
			
			// The triple holds the item to show, an optional activity log entry, and optional
			// string parameters. Any of them may be null.
			GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>> states = vehicle.getNavigationState().getSelectedDiagnosticsNativationState();
			
			DiagnosticsItem item = states.getVal1();
			ActivityLogEntry entry = states.getVal2();
			Map<String, String> customParameters = states.getVal3();
			
			// Returns with a false state but without replacing mData, so readers still see the
			// previous Data.
			if (item == null)
			{
				// this is unexpected
				setResultState(false);
				return;
			}
			
			Log.i("UScan", "Navigation destination is: " + item.getNavigationDestination().toString());
			
			// TODO: DETERMINE DEPENDING ON NAVIGATION IF THE VEHICLE IS EVEN CONNECTED AND EXECUTING
			
			
			
			
			DesiredDestinationAdapter adapter = null;
			// ReadCodes, EraseCodes and ModuleLookup share the module list adapter. Custom and
			// FutureFunctionality share the default adapter.
			switch(item.getNavigationDestination())
			{
				case General:
					adapter = new GeneralAdapter();
					
					break;
					
				case ReadCodes:
					adapter = new ModuleListAdapter();
					break;
				
				case EraseCodes:				
					adapter = new ModuleListAdapter();
					break;
					
				case ModuleLookup:
					adapter = new ModuleListAdapter();
					break;
					
				case Root:
					adapter = new RootAdapter();
					break;
					
				case QuickCheck:
					adapter = new QuickCheckAdapter();
					break;
					
				case SingleCode:
					adapter = new SingleCodeAdapter();
					break;
					
				case IMMonitors:
					adapter = new IMMonitorsAdapter();
					break;
					
				case CodeLookup:
					adapter = new CodeLookupAdapter();
					break;
					
				case Custom:
				case FutureFunctionality:
					adapter = new DefaultAdapter();
					
					break;
					
			
				default:
					break;
					
			}
			
			// FETCH THE ITEM FROM DISK
			try
			{
				
				// go to the disk and get a copy of these resources.
				
				DiagnosticsItemStore diagnosticsStore = DiagnosticsItemStore.getDiagnosticsItemStore(context);
				// Only ids above zero are reloaded from the stores. Other items and entries are
				// used as they came from the navigation state.
				ActivityLogStore activityStore = ActivityLogStore.getActivityLogStore(context);
				
				// RELOAD DIAGNOSTICS ITEM AND ACTIVITY LOG ENTRY FROM DISK TO MAKE SURE THEY ARE UP-TO-DATE
				if (item.getId() > 0)
					item = diagnosticsStore.getItemById(item.getId());
				
				// ALSO SANITY CHECK THE ITEM
				if (entry != null)
				{
					if (entry.getId() > 0)
					{
						 entry = activityStore.getEntryById(entry.getId());
					}
				}
				
				// we should have a valid diagnostics item.
				mdata = new Data(vpd, item, entry);
				
				// get any custom parameters
				if (customParameters != null)
				{
					// Only two keys are read here, and the adapter still receives the whole map.
					// Boolean.valueOf gives true only for "true" in any letter case, so "TRUE"
					// enables erase and "yes" or a null value leaves it false.
					for (Map.Entry<String, String> param : customParameters.entrySet())
					{
						String key = param.getKey();
						if (key.equals("KEY_MODULE_ALLOWS_ERASE"))
							mdata.setEraseIsAllowed(Boolean.valueOf(param.getValue()));
						else if (key.equals("KEY_CODE_LOOKUP_ACCESS"))
							mdata.setIsCodeLookupAccess(Boolean.valueOf(param.getValue()));
					}
				}
				
				Resources res = context.getResources();
				
				
				// fill runs first, so setDataPermissionLevels sees a populated Data. Both use the
				// item reloaded from disk, not the one from the navigation state.
				adapter.fill(context, customParameters, dataManager, diagnosticsStore, res, mdata);
				adapter.setDataPermissionLevels(res, mdata, item);
	
				// The flag, the new data and the true state are set together under the lock, so a
				// reader holding the lock never sees them half updated.
				mLock.lock();
					mPleaseNavigateToSelectedVehicle = false;
					mData = mdata;
					setResultState(true);
				mLock.unlock();

														
			}
			catch (Exception ex)
			{
				// The fallback Data keeps whichever item and entry were resolved before the
				// failure. Its lists are empty and every permission flag is false.
				setResultState(false);
				mData = new Data(vpd, item, entry);
				ex.printStackTrace();
			}
		}
		else
		{
			// A failed profile domain yields a Data with the profile's vehicle but no item or
			// entry.
			setResultState(false);			
			mData = new Data(vpd, null, null);
		}
	}
	
	@Override
	public String getKey() {
		return KEY;
	}

	
	/**
	 * Holds one selected diagnostics item and its entry, the item lists and PIDs the adapters
	 * build, display strings, and permission and access flags. The constructor sets all flags
	 * false.
	 */
	public static class Data extends SelectedVehicleData
	{
		private DiagnosticsItem mSelectedItem;
		private ActivityLogEntry mSelectedEntry;
		private ArrayList<TwoLevelTree<DiagnosticsItem>> mExpandableDiagnosticsItems;
		private ArrayList<DiagnosticsItem> mFlatDiagnosticsItems;
		private ArrayList<DiagnosticsItemPID> mPIDs;
		private boolean mIsRunningOnSelectedVehicle;
		private String mStatusDisplay;
		private String mModuleDisplay;
		private boolean mIsManufacturerPermissionRequired;
		private boolean mIsAbsPermissionRequired;
		private boolean mIsSrsPermissionRequired;
		private boolean mIsCodeLookupAccess;
		private boolean mEraseIsAllowed;
		private String mSecondaryHeader;
		private boolean mCheckedForFreezeFrame;
		
		public ArrayList<DiagnosticsItemPID> getPIDs()
		{
			return mPIDs;
		}
		public void addPID(DiagnosticsItemPID pid)
		{
			mPIDs.add(pid);
		}
		
		public String getStatusDisplay() {
			return mStatusDisplay;
		}
		public void setStatusDisplay(String mStatusDisplay) {
			this.mStatusDisplay = mStatusDisplay;
		}
		public String getModuleDisplay() {
			return mModuleDisplay;
		}
		public void setModuleDisplay(String mModuleDisplay) {
			this.mModuleDisplay = mModuleDisplay;
		}
		public boolean getIsRunningOnSelectedVehicle() {
			return mIsRunningOnSelectedVehicle;
		}
		public void setIsRunningOnSelectedVehicle(boolean mIsRunningOnSelectedVehicle) {
			this.mIsRunningOnSelectedVehicle = mIsRunningOnSelectedVehicle;
		}
		public ActivityLogEntry getSelectedActivityLogEntry() {
			return mSelectedEntry;
		}
		public void setSelectedActivityLogEntry(ActivityLogEntry mSelectedEntry) {
			this.mSelectedEntry = mSelectedEntry;
		}
		public void setSelectedDiagnosticsItem(DiagnosticsItem item)
		{
			mSelectedItem = item;
		}
		public DiagnosticsItem getSelectedDiagnosticsItem()
		{
			return mSelectedItem;
		}
		public ArrayList<TwoLevelTree<DiagnosticsItem>> getExpandableDiagnosticsItems() {
			return mExpandableDiagnosticsItems;
		}
		
		public ArrayList<DiagnosticsItem> getFlatDiagnosticsItems()
		{
			return mFlatDiagnosticsItems;
		}
		
		/**
		 * Each item goes into both lists, so the flat and expandable views stay the same length.
		 * DiagnosticsItem must be assignable to TwoLevelTree for this to compile.
		 */
		public void addItem(DiagnosticsItem item)
		{
			mFlatDiagnosticsItems.add(item);
			mExpandableDiagnosticsItems.add(item);
		}
		/**
		 * Uses the same position in both lists. A position below zero or above the current size
		 * throws IndexOutOfBoundsException from the first add, before either list changes.
		 */
		public void insertItem(int position, DiagnosticsItem item)
		{
			mFlatDiagnosticsItems.add(position, item);
			mExpandableDiagnosticsItems.add(position, item);
		}
		/**
		 * Returns -1 when no entry is selected, so callers can tell that case apart from a real
		 * id.
		 */
		public int getSelectedActivityLogEntryId() {
			
			if (mSelectedEntry != null)
				return mSelectedEntry.getId();
			
			return -1;
		}
		public boolean getIsManufacturerPermissionRequired() {
			return mIsManufacturerPermissionRequired;
		}
		public boolean getIsAbsPermissionRequired() {
			return mIsAbsPermissionRequired;
		}
		public boolean getIsCodeLookupAccess() {
			return mIsCodeLookupAccess;
		}
		public boolean getEraseIsAllowed() {
			return mEraseIsAllowed;
		}
		public void setIsCodeLookupAccess(boolean mIsCodeLookupAccess) {
			this.mIsCodeLookupAccess = mIsCodeLookupAccess;
		}
		public void setEraseIsAllowed(boolean mEraseIsAllowed) {
			this.mEraseIsAllowed = mEraseIsAllowed;
		}
		public void setIsManufacturerPermissionRequired(boolean mIsManufacturerPermissionRequired) {
			this.mIsManufacturerPermissionRequired = mIsManufacturerPermissionRequired;
		}
		public void setIsAbsPermissionRequired(boolean mIsAbsPermissionRequired) {
			this.mIsAbsPermissionRequired = mIsAbsPermissionRequired;
		}
		public boolean getIsSrsPermissionRequired() {
			return mIsSrsPermissionRequired;
		}
		public void setIsSrsPermissionRequired(boolean mIsSrsPermissionRequired) {
			this.mIsSrsPermissionRequired = mIsSrsPermissionRequired;
		}
		public String getSecondaryHeader() {
			return mSecondaryHeader;
		}
		public void setSecondaryHeader(String mSecondaryHeader) {
			this.mSecondaryHeader = mSecondaryHeader;
		}
		public boolean getCheckedForFreezeFrame() {
			return mCheckedForFreezeFrame;
		}
		public void setCheckedForFreezeFrame(boolean mCheckedForFreezeFrame) {
			this.mCheckedForFreezeFrame = mCheckedForFreezeFrame;
		}
		
		
		public Data(VehicleProfileDataDomain dataDomain, DiagnosticsItem item, ActivityLogEntry entry)
		{
			// The profile domain must have non-null data here. Every construction path in
			// doInBackground, including the failure paths, dereferences it.
			setSelectedVehicle(dataDomain.getData().getSelectedVehicle());
			setIsDVDBLocked(dataDomain.getData().getIsDVDBLocked());
			
			
			mIsRunningOnSelectedVehicle = false;
			mIsManufacturerPermissionRequired = false;
			mIsAbsPermissionRequired = false;
			mIsSrsPermissionRequired = false;
			mIsCodeLookupAccess = false;
			mEraseIsAllowed = false;
			
			mCheckedForFreezeFrame = false;
			 
			
			mSelectedEntry = entry;
			mSelectedItem = item;
			mModuleDisplay = "";
			mStatusDisplay = ""; 
			// These numbers are only initial capacities. The lists grow past 15 or 9 as adapters
			// add more.
			mExpandableDiagnosticsItems = new ArrayList<TwoLevelTree<DiagnosticsItem>>(15);
			mFlatDiagnosticsItems = new ArrayList<DiagnosticsItem>(15);
			mPIDs = new ArrayList<DiagnosticsItemPID>(9);
		}
	}

}
