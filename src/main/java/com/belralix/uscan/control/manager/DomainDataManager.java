package com.belralix.uscan.control.manager;

import android.content.Context;
import android.util.Log;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.domaindata.ActivityLogDataDomain;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.KeyedDataSubDomain;
import com.belralix.uscan.control.manager.domaindata.SelectedVehicleData;
import com.belralix.uscan.control.manager.domaindata.UScanUserDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.uscan.model.Vehicle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Singleton that refreshes the data domains in a fixed dependency order on one background task. It
 * also serializes access to the vehicle data bridge state through the mDVDBState monitor.
 */
public class DomainDataManager implements AsyncTaskHandler<LinkedList<KeyedDataDomain<?>>>, ActivityLogManagerDelegate{
	private static DomainDataManager singleton = null;
	
	private OneBigBackgroundTask mDomainRefreshTask;
	private Context mContext;
	private LinkedList<KeyedDataDomain<?>> mDataDomains;
	private Map<String, KeyedDataDomain<?>> mDataDomainMap;
	/**
	 * Priorities are positions in mDataDomains, and a lower number runs earlier. Integer.MAX_VALUE
	 * means no refresh task is running.
	 */
	private int mCurrentExecutionPriority;
	private int mDesiredExecutionPriority;
	/**
	 * Key of a safe refresh held back while a task runs. An empty string means nothing is held.
	 */
	private String mSafeDomainKey;
	private DigitalVehicleDataBridgeState mDVDBState;


	/**
	 * The static entry points do nothing until getDomainDataManager has created the singleton.
	 */
	public static void initiateSafeRefresh(String key)
	{
		if(singleton != null)
		{
			singleton.refreshData(key, true);
		}
	}
	
	public static void initiateRefresh(String key)
	{
		if(singleton != null)
		{
			singleton.refreshData(key, false);
		}
	}
	
	public static void initiateSubDomainRefresh(String topDomainKey, String subDomainKey, boolean refreshFollowingSubDomains)
	{
		if(singleton != null)
		{
			singleton.refreshData(topDomainKey, subDomainKey, refreshFollowingSubDomains, true);
		}
	}
	
	public static synchronized DomainDataManager getDomainDataManager(Context context)
	{
		if(singleton == null)
		{
			singleton = new DomainDataManager(context.getApplicationContext());
		}
		return singleton;
	}
	
	public static synchronized Context getApplicationContext()
	{
		Context result = null;
		
		if(singleton != null)
		{
			result = singleton.getContext();
		}
		return result;
	}
		
	public DomainDataManager(Context context)
	{
		this.mContext = context;
		mDVDBState = new DigitalVehicleDataBridgeState();
		
		mDataDomains = new LinkedList<KeyedDataDomain<?>>();
		mDataDomainMap = new HashMap<String, KeyedDataDomain<?>>();
		mCurrentExecutionPriority = Integer.MAX_VALUE;
		mDesiredExecutionPriority = Integer.MAX_VALUE;
		mSafeDomainKey = "";
		
		
		VehicleProfileDataDomain vehicleProfileDataDomain =  new VehicleProfileDataDomain();
		ActivityLogDataDomain activityLogDataDomain =  new ActivityLogDataDomain();
		DiagnosticsItemDataDomain diagnosticsItemDataDomain =  new DiagnosticsItemDataDomain();
		UScanUserDataDomain uScanUserDataDomain = new UScanUserDataDomain();

		//Define The Desired Domain Collaboration Dependency
		mDataDomains.add(vehicleProfileDataDomain);
		// Order matters: refreshing a top domain also refreshes every domain after it. For
		// example, refreshing the activity log domain refreshes activity log, diagnostics items
		// and user data, but not vehicle profiles.
		mDataDomains.add(activityLogDataDomain);
		mDataDomains.add(diagnosticsItemDataDomain);
		mDataDomains.add(uScanUserDataDomain);

		//Give Each Domain An Execution Priority and Init
		int executionPriority = 0;
		for(KeyedDataDomain<?> item: mDataDomains)
		{
			// Each domain's priority equals its list position: vehicle profile 0, activity log 1,
			// diagnostics item 2, user 3.
			item.setExecutionPriority(executionPriority++);
			item.initialize(mContext);
			mDataDomainMap.put(item.getKey(), item);
		}	
		
		//Register ourselves with the Activitylog Manager
		ActivityLogManager.getManager(context).addDelegate(this);
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	public void registerDelegate(DomainDataManagerDelegate delegate)
	{
		KeyedDataDomain<?> dataDomain = mDataDomainMap.get(delegate.getDataDomainKey());
		if(dataDomain != null)
		{
			dataDomain.addDelegate(delegate);
		}		
	}
	
	public void unRegisterDelegate(DomainDataManagerDelegate delegate)
	{
		KeyedDataDomain<?> dataDomain = mDataDomainMap.get(delegate.getDataDomainKey());
		if(dataDomain != null)
		{
			dataDomain.removeDelegate(delegate);
		}			
	}
	
	public void registerSubDomainDelegate(String domainKey, DomainDataManagerDelegate delegate)
	{
		KeyedDataDomain<?> dataDomain = mDataDomainMap.get(domainKey);
		if(dataDomain != null)
		{
			dataDomain.registerSubDomainDelegate(delegate);
		}			
	}
	
	public void unRegisterSubDomainDelegate(String domainKey, DomainDataManagerDelegate delegate)
	{
		KeyedDataDomain<?> dataDomain = mDataDomainMap.get(domainKey);
		if(dataDomain != null)
		{
			dataDomain.unRegisterSubDomainDelegate(delegate);
		}			
	}
	
	private void notifyDelegates(LinkedList<KeyedDataDomain<?>> dataDomains, boolean notifySubDomainDelegates)
	{
		for(KeyedDataDomain<?> item: dataDomains)
		{
			item.notifyDelegates();
			if(notifySubDomainDelegates)
			{
				item.notifySubDomainDelegates();
			}
		}
	}
	
	public void refreshSubDomainData(String topDomainKey, String firstSubDomainKey, boolean includeFollowingDomains)
	{
		refreshData(topDomainKey, firstSubDomainKey, includeFollowingDomains, true);		
	}
	
	public void refreshData(String domainKey, boolean isSafeRefresh)
	{
		refreshData(domainKey, "", false, isSafeRefresh);
	}
	
	private void refreshData(String domainKey, String subDomainKey, boolean includeFollowingSubDomains, boolean isSafeRefresh)
	{
		LinkedList<KeyedDataDomain<?>> linkedList = new LinkedList<KeyedDataDomain<?>>();
		boolean subDomainRefresh = false;
		
		// A null or empty key refreshes every domain from priority 0.
		if(domainKey == null || domainKey.length() == 0)
		{
			subDomainRefresh = false;
			linkedList = mDataDomains;
			
			//Obtain the desired top most execution priority
			if(linkedList.size() > 0)
			{
				mDesiredExecutionPriority = linkedList.get(0).getExecutionPriority();
			}		
		}
		else
		{
			//Determine if this is a sub-domain refresh
			subDomainRefresh = subDomainKey.length() > 0;
			
			if(subDomainRefresh)
			{
				KeyedDataDomain<?> dataDomain = null;
				
				for(KeyedDataDomain<?> item: mDataDomains)
				{
					if(item.getKey().equals(domainKey))
					{
						//Obtain the desired top most execution priority
						mDesiredExecutionPriority = item.getExecutionPriority();
						dataDomain = item;
						break;
					}
				}
				
				if(dataDomain != null)
				{
					// A sub-domain refresh uses the parent domain's priority. If the parent key is
					// unknown, the list stays empty and nothing runs.
					linkedList = this.searchSubDomainListForRefreshList(subDomainKey, dataDomain.getSubDomains(), includeFollowingSubDomains);
				}				
			}
			else
			{
				linkedList = searchDomainListForRefreshList(domainKey, mDataDomains);

				//Obtain the desired top most execution priority
				if(linkedList.size() > 0)
				{
					mDesiredExecutionPriority = linkedList.get(0).getExecutionPriority();
				}
			}
		}
		
		if(linkedList.size() > 0)
		{
			//Refresh the data on our list
			Log.i("UScan", "Refreshing Data Domain: " + domainKey);

			//If this is a safe refresh request, check the execution statuses.
			if(isSafeRefresh)
			{
				Log.i("UScan", "Safe refresh detected");
				// A safe refresh is held when the running task started at an earlier domain. The
				// held key is replayed after that task finishes. Only the last held key is kept,
				// and mDesiredExecutionPriority has already been overwritten by this request.
				if(mDesiredExecutionPriority > mCurrentExecutionPriority)
				{
					Log.i("UScan", "Holding safe domain refresh key, Desired/Current" + mDesiredExecutionPriority + "/"+ mCurrentExecutionPriority);
					mSafeDomainKey = domainKey;
					return;					
				}
			}
			
			if(mDomainRefreshTask != null)
			{
				Log.i("UScan", "Cancelling Existing Data Domain Task");
				// The handler is removed first so a cancelled task's result never reaches
				// processResult. cancel(false) lets the domain in progress finish, because the
				// loop checks for cancellation only between domains.
				mDomainRefreshTask.removeHandler(this);
				mDomainRefreshTask.cancel(false);	
				mDomainRefreshTask = null;
			}
			
			Log.i("UScan", "Creating new data domain Task");
			mDomainRefreshTask = new OneBigBackgroundTask(mContext, subDomainRefresh);
			mDomainRefreshTask.addHandler(this);
			// From here on, the running task counts as starting at the first domain in the new
			// list.
			mCurrentExecutionPriority = mDesiredExecutionPriority;				
			mSafeDomainKey = "";
			
			Log.i("UScan", "Executing new data domain Task");
			mDomainRefreshTask.execute(linkedList);
		}
	}
	
	private LinkedList<KeyedDataDomain<?>> searchSubDomainListForRefreshList(String firstSubDomainKey, LinkedList<KeyedDataSubDomain<?>> subDomains, boolean includeFollowingSubDomains)
	{
		LinkedList<KeyedDataDomain<?>> result = new LinkedList<KeyedDataDomain<?>>();
		boolean isMatched = false;
		for(KeyedDataDomain<?> item: subDomains)
		{
			if(item.getKey().equals(firstSubDomainKey))
			{
				isMatched = true;				
			}		
			
			if(isMatched)
			{
				result.add(item);		
				if(!includeFollowingSubDomains)
				{
					break;
				}
			}
		}
		return result;		
	}
	
	private LinkedList<KeyedDataDomain<?>> searchDomainListForRefreshList(String firstDomainKey, LinkedList<KeyedDataDomain<?>> domains)
	{
		LinkedList<KeyedDataDomain<?>> result = new LinkedList<KeyedDataDomain<?>>();
		boolean isMatched = false;
		for(KeyedDataDomain<?> item: domains)
		{
			if(item.getKey().equals(firstDomainKey))
			{
				isMatched = true;				
			}		
			
			if(isMatched)
			{
				result.add(item);				
			}
		}
		return result;		
	}
	
	public KeyedDataDomain<?> getDataDomain(String key)
	{
		return mDataDomainMap.get(key);
	}

	@Override
	public void processResult(AsyncTaskProvider<LinkedList<KeyedDataDomain<?>>> asyncTaskProvider, LinkedList<KeyedDataDomain<?>> result) {
		// Results from a task that has since been replaced are ignored.
		if(asyncTaskProvider == mDomainRefreshTask)
		{
			//Determine if this is a sub-domain refresh
			boolean subDomainRefresh = mDomainRefreshTask.getIsSubDomainRefresh();
			if(mSafeDomainKey.length() > 0)
			{
				KeyedDataDomain<?> dataDomain;
				LinkedList<KeyedDataDomain<?>> notificationList = new LinkedList<KeyedDataDomain<?>>();
				int index = 0;
				
				//Only notify the domains ahead of the held safe refresh; the rest are refreshed again below
				for(index = 0; index < result.size(); index++ )
				{
					dataDomain = result.get(index);	
					// For example, if a task ran domains 0 to 3 and a refresh held at priority 2,
					// only 0 and 1 are notified here. Domains 2 and 3 are notified after the
					// replay.
					if(mDesiredExecutionPriority <= dataDomain.getExecutionPriority())
					{
						break;
					}
					else
					{
						notificationList.add(dataDomain);						
					}

				}
				
				// The state is reset before the replay so it starts as a fresh task. The replay is
				// a plain top-domain refresh of the held key, and any sub-domain key is not kept.
				mDomainRefreshTask = null;
				mCurrentExecutionPriority = Integer.MAX_VALUE;
				// Sub-domain delegates are notified only after top-level refreshes.
				notifyDelegates(notificationList, !subDomainRefresh);
				this.refreshData(mSafeDomainKey, false);
			}
			else
			{
				mDomainRefreshTask = null;
				mCurrentExecutionPriority = Integer.MAX_VALUE;
				notifyDelegates(result, !subDomainRefresh);				
			}
		}
	}

	@Override
	public void onProcessStarted(ActivityLogEntryProcess process) {
		// Starting a process refreshes every domain.
		this.refreshData(null, false);
	}

	@Override
	public void onProcessFinished(ActivityLogEntryProcess process, boolean wasCancelled) {
		Log.i("UScan", "Requesting DVDB Synchronized Access.");
		// The DVDB lock is set in onPreLogEntryStart and cleared when the process finishes or
		// fails to start. While it is set, safe commits and safeExecuteDVDBRelatedCode refuse to
		// run.
		synchronized(mDVDBState)
		{
			Log.i("UScan", "Unlocking DVDB State.");
			mDVDBState.setIsLocked(false);
		}
		Log.i("UScan", "Releasing DVDB Synchronized Access.");
		
		this.refreshData(null, false);
	}

	@Override
	public void onPreLogEntryStart() {
		Log.i("UScan", "Requesting DVDB Synchronized Access.");
		synchronized(mDVDBState)
		{
			Log.i("UScan", "Locking DVDB State.");
			mDVDBState.setIsLocked(true);
		}
		Log.i("UScan", "Releasing DVDB Synchronized Access.");
	}
	
	@Override
	public void onPreLogEntryEnd(ActivityLogEntry.LogEntryResultState logEntryResultState,
			Vehicle vehicle) {
	}
	
	@Override
	public void onLogEntryStartFailed() {
		SharedPreferencesStore store = SharedPreferencesStore.getStore(mContext);
		boolean refreshData = false;		
		Log.i("UScan", "Requesting DVDB Synchronized Access.");
		synchronized(mDVDBState)
		{
			Log.i("UScan", "Unlocking DVDB State.");
			mDVDBState.setIsLocked(false);		
			// A full refresh runs only when the committed vehicle differs from the last vehicle id
			// stored in preferences.
			refreshData = (mDVDBState.getCurrentVehicleId() != store.getLastVehicleId());
		}
		Log.i("UScan", "Releasing DVDB Synchronized Access.");
		
		if(refreshData)
		{
			this.refreshData(null, false);
		}

	}
	
	/**
	 * This method reports failure only by setting the DVDB-locked flag on selectedVehicleData, on
	 * every failure path. On success, or when the profile is already committed, the flag is left
	 * untouched.
	 */
	public void safeCommitDVDBProfile(Context context, SelectedVehicleData selectedVehicleData)
	{
		boolean abort = false;
		
		try
		{
			// Start the LeoInterface
			LeoInterface.getLeoInterface(context);			
		}
		catch (LeoException exception)
		{
			abort = true;
	    	Log.e("UScan", "Leo Interface Initialization Failed.", exception);
			selectedVehicleData.setIsDVDBLocked(true);
		}		
				
		if(!abort)
		{
			Log.i("UScan", "Requesting DVDB Synchronized Access.");
			synchronized(mDVDBState)
			{
				//If the DVDB state is locked, that implicitly means:
				//	1.) The DVDB code is in use and cannot be committed to
				//	2.) A profile is set in the DigitalVehicleDataBridge and thus this cannot be committed (by definition, if it's running, it is committed)
				if(!mDVDBState.getIsLocked())
				{
					Vehicle selectedVehicle = selectedVehicleData.getSelectedVehicle();
					if(selectedVehicle != null)
					{
						//If we are here, the DVDB is not in use.
						//Commit this profile to the DVDB unless it is already committed
						
						if(selectedVehicle.getId() == mDVDBState.getCurrentVehicleId())
						{
					    	Log.i("UScan", "Profile already committed to DVDB.  Return to caller normally. " + selectedVehicle.toString());
						}
						else
						{
							VehicleProfile profile = selectedVehicle.getProfile();
							if(profile != null)
							{
								int size = profile.get().size();
								if(size != 0) 
								{	
									try 
									{	
								    	Log.i("UScan", "Trying to commit profile.  " + selectedVehicle.toString());
										profile.commit();
										// The committed vehicle id is recorded only after commit
										// returns without throwing.
										mDVDBState.setCurrentVehicleId(selectedVehicle.getId());
								    	Log.i("UScan", "Profile Commit Successful.  " + selectedVehicle.toString());
									} 
									catch (LeoException exception) 
									{
										selectedVehicleData.setIsDVDBLocked(true);
								    	Log.e("UScan", "Profile Commit On Vehicle Selected Failed Due To DVDB.  " + selectedVehicle.toString(), exception);
									}
								}
								else
								{
									//For some reason the profile contains no data.
									selectedVehicleData.setIsDVDBLocked(true);
							    	Log.e("UScan", "Profile Cannot Be Committed For Selected Vehicle; profile size is zero.  " + selectedVehicle.toString());
								}
							}
							else
							{
								//For some reason the profile does not exist.
								selectedVehicleData.setIsDVDBLocked(true);
						    	Log.e("UScan", "Profile does not exist for vehicle.  " + selectedVehicle.toString());
							}
						}
					}
					else
					{
						//Cannot commit if the selected vehicle is null
						selectedVehicleData.setIsDVDBLocked(true);
				    	Log.w("UScan", "Profile Cannot Be Committed.  Selected Vehicle Is Null.");
					}
				}
				else
				{
					selectedVehicleData.setIsDVDBLocked(true);
			    	Log.i("UScan", "DVDB (and committed Profile) are locked.  Set DVDB is locked flag for downstream vehicle related domains and UI.");		
				}	
			}
			Log.i("UScan", "Releasing DVDB Synchronized Access.");
		}
	}
	
	/**
	 * This method allows a caller to execute DVDB related methods under the DVDB lock, regardless of whether the DVDB state is locked.  
	 * Note that if the code throws, the caller will receive a false result from this function.
	 * 
	 * As a part of this method, the current vehicle id committed to the DVDB will be set to -1 as a "safety net" in case the 
	 * runnable code doesn't set the value.
	 * 
	 * @param runnable - The code to execute.  This will be executed safely without re-entrancy (one step at a time, so to speak)
	 * @return true - The code executed successfully without any issues.  false - The code failed with an exception.
	 */
	public boolean overrideExecuteDVDBRelatedCode(Runnable runnable)
	{
    	boolean result = false;
    	
		Log.i("UScan", "Requesting DVDB Synchronized Access.");
		synchronized(mDVDBState)
		{
			Log.i("UScan", "Executing DVDB related code.");
	    	
			try
			{
				runnable.run();
				// The id is reset to -1 after the runnable, so any id the runnable itself set is
				// overwritten. If the runnable throws, the id is left unchanged.
				mDVDBState.setCurrentVehicleId(-1);
		    	result = true;
		    	Log.i("UScan", "DVDB code executed successfully." );
			}
			catch(Exception exception)
			{
		    	Log.e("UScan", "DVDB code FAILED to execute successfully.  Set result to false so caller can act accordingly.", exception);	
			}
		}
		Log.i("UScan", "Releasing DVDB Synchronized Access.");
		
		return result;
	}
	
	/**
	 * This method allows a caller to execute DVDB related methods, ensuring that the DVDB is in a safe state to execute the DVDB related method.  
	 * Note that if the DVDB cannot be safely run, the caller will receive a false result from this function.
	 * 
	 * @param runnable - The code to execute.  This will be executed safely without re-entrancy (one step at a time, so to speak)
	 * @return true - The code executed successfully without any issues.  false - The code could not be run at this time or failed with an exception.
	 */
	public boolean safeExecuteDVDBRelatedCode(Runnable runnable)
	{
    	boolean result = false;
    	
		Log.i("UScan", "Requesting DVDB Synchronized Access.");
		synchronized(mDVDBState)
		{
			Log.i("UScan", "Trying to execute DVDB related code.");
			if(!mDVDBState.getIsLocked())
			{
				try
				{
					// The runnable runs while holding the mDVDBState monitor. It must not wait on
					// another thread that needs that monitor.
					runnable.run();
			    	result = true;
			    	Log.i("UScan", "DVDB code executed successfully." );
				}
				catch(Exception exception)
				{
			    	Log.w("UScan", "DVDB code FAILED to execute successfully.  Set result to false so caller can act accordingly.", exception);	
				}
			}
			else
			{
		    	Log.w("UScan", "DVDB (and committed Profile) are locked.  Safe Exceute of DVDB code failed.  Set result to false so caller can act accordingly.");		
			}
		}
		Log.i("UScan", "Releasing DVDB Synchronized Access.");
		
		return result;
	}

	/**
	 * Runs the given domains one after another on one background task. The returned list holds
	 * only the domains that completed before cancellation.
	 */
	private static class OneBigBackgroundTask extends GenericAsyncTask<LinkedList<KeyedDataDomain<?>>, Void, LinkedList<KeyedDataDomain<?>>>{
		private LinkedList<KeyedDataDomain<?>> mCompleted;
		private boolean mIsSubDomainRefresh;
		private Context mContext;
		
		public OneBigBackgroundTask(Context context, boolean isSubDomainRefresh)
		{
			mIsSubDomainRefresh = isSubDomainRefresh;
			mContext = context;
			mCompleted = new LinkedList<KeyedDataDomain<?>>();
		}
		
		public boolean getIsSubDomainRefresh()
		{
			return mIsSubDomainRefresh;
		}
		
		@Override
		protected LinkedList<KeyedDataDomain<?>> doInBackground(LinkedList<KeyedDataDomain<?>>... params) {
			// Only the first parameter is used.
			LinkedList<KeyedDataDomain<?>> domainsList = params[0];			
			
			if(mIsSubDomainRefresh)
			{
				processAsSubDomains(domainsList);				
			}
			else
			{
				processAsTopDomains(domainsList);
			}
			return mCompleted;
		}
		
		private void processAsSubDomains(LinkedList<KeyedDataDomain<?>> domainList)
		{
			KeyedDataDomain<?> dataDomain;
			for(KeyedDataDomain<?> item: domainList)
			{
				if(this.isCancelled())
				{
					break;
				}

				dataDomain = item;
				dataDomain.setIsExecuting(true);				
				dataDomain.doInBackground(mContext);
				dataDomain.setIsExecuting(false);
				mCompleted.add(dataDomain);							
			}			
		}

		private void processAsTopDomains(LinkedList<KeyedDataDomain<?>> domainList)
		{
			KeyedDataDomain<?> dataDomain;
			for(KeyedDataDomain<?> item: domainList)
			{
				if(this.isCancelled())
				{
					break;
				}
				
				dataDomain = item;
				dataDomain.setIsExecuting(true);				
				dataDomain.doInBackground(mContext);
				// A top-level refresh also processes each domain's sub-domains. A sub-domain
				// refresh does not.
				dataDomain.processSubDomains(mContext);
				dataDomain.setIsExecuting(false);
				mCompleted.add(dataDomain);				 				
			}			
		}
	}
	
	private static class DigitalVehicleDataBridgeState
	{
		/**
		 * An id of -1 means no vehicle profile is recorded as committed.
		 */
		private int mCurrentVehicleId = -1;
		private boolean mIsLocked = false;

		public DigitalVehicleDataBridgeState()
		{
		}
		public boolean getIsLocked() {
			return mIsLocked;
		}
		public void setIsLocked(boolean mIsLocked) {
			this.mIsLocked = mIsLocked;
		}
		public int getCurrentVehicleId() {
			return mCurrentVehicleId;
		}
		public void setCurrentVehicleId(int mCurrentVehicleId) {
			this.mCurrentVehicleId = mCurrentVehicleId;
		}	
		
	}
}
