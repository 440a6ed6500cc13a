/*
 * Records diagnostic runs (quick check, module discovery, erasing or reading codes) as activity
 * log entries, with at most one entry process held at a time. Callers get the shared instance from
 * getManager, ask startProcess for a run, and the process reports back through the notify methods.
 * Those methods forward each event to every delegate in mDelegates, which is inherited from the
 * base class. On construction, any log entry id still stored as executing in preferences is
 * reported as errored.
 */
package com.belralix.uscan.control.manager;

import android.content.Context;

import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryTask;
import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.control.manager.activitylog.discovermodules.DiscoverModulesIntegrator;
import com.belralix.uscan.control.manager.activitylog.discovermodules.DiscoverModulesListener;
import com.belralix.uscan.control.manager.activitylog.erasecodes.EraseCodesIntegrator;
import com.belralix.uscan.control.manager.activitylog.erasecodes.EraseCodesListener;
import com.belralix.uscan.control.manager.activitylog.quickcheck.QuickCheckIntegrator;
import com.belralix.uscan.control.manager.activitylog.quickcheck.QuickCheckListener;
import com.belralix.uscan.control.manager.activitylog.readcodes.ReadCodesIntegrator;
import com.belralix.uscan.control.manager.activitylog.readcodes.ReadCodesListener;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanDelegateAggregateBase;

public class ActivityLogManager extends UScanDelegateAggregateBase<ActivityLogManagerDelegate>{
	/**
	 * Shared instance, created lazily by getManager and never reset here.
	 */
	private static ActivityLogManager singleton = null;
	/**
	 * The current run, or null when none is assigned; notifyProcessFinished clears it.
	 */
	private ActivityLogEntryProcess mProcess;
	private Context mContext;
	
	public ActivityLogManager(Context context)
	{
		mContext = context;
		//Lookup the log entry id in preferences.  If found, report the entry as errored and clear the preferences id entry.
		SharedPreferencesStore store = SharedPreferencesStore.getStore(mContext);
		// A value of -1 means no entry was left executing; any other id belongs to an entry that
		// never finished.
		int desiredLogEntryId = store.getExecutingActivityLogEntryId();
		if(desiredLogEntryId != -1)
		{
			// The stored id is reset before the errored report is launched, so a later
			// construction of the manager won't report the same entry again.
			store.setExecutingActivityLogEntryId(-1);
			new ActivityLogEntryTask.ErroredProcessAsyncTask(mContext, "", desiredLogEntryId).execute(); 
		}
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized ActivityLogManager getManager(Context context)
	{
		if(singleton == null)
		{
			// Stores the application context rather than the caller's, so the long-lived instance
			// keeps no reference to a short-lived one.
			singleton = new ActivityLogManager(context.getApplicationContext());
		}
		return singleton;
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	/**
	 * A new process is created only when none is held or the held one is no longer running; a
	 * request made while a process runs is dropped without notice.
	 */
	public void startProcess(String processType, Vehicle vehicle, String moduleDescription, DiagnosticsModule diagnosticsModule)
	{
		if(mProcess == null)
		{
			createAssignAndStartProcess(processType, vehicle, moduleDescription, diagnosticsModule);
		}
		else
		{
			if(!mProcess.getIsProcessRunning())
			{
				createAssignAndStartProcess(processType, vehicle, moduleDescription, diagnosticsModule);
			}
		}
	}
	
	/**
	 * Does nothing when no process is held; otherwise it asks the held process to cancel.
	 */
	public void cancelProcess()
	{
		if(mProcess != null)
		{
			mProcess.cancel();
		}
	}
	
	public void notifyOnLogEntryStartFailed()
	{
		for(ActivityLogManagerDelegate item: mDelegates)
		{
			item.onLogEntryStartFailed();
		}
	}
	
	public void notifyOnPreLogEntryStart()
	{
		for(ActivityLogManagerDelegate item: mDelegates)
		{
			item.onPreLogEntryStart();
		}
	}
	
	public void notifyOnPreLogEntryEnd(ActivityLogEntry.LogEntryResultState logEntryResultState, Vehicle vehicle)
	{
		for(ActivityLogManagerDelegate item: mDelegates)
		{
			item.onPreLogEntryEnd(logEntryResultState, vehicle);
		}
	}
	
	public void notifyProcessFinished()
	{
		// The finished process is kept locally so delegates still receive it and its cancelled
		// flag.
		ActivityLogEntryProcess retiringProcess = mProcess;
		// mProcess is cleared before delegates are notified, so a delegate that calls startProcess
		// from onProcessFinished gets a new process instead of being blocked by the old one.
		mProcess = null;
		for(ActivityLogManagerDelegate item: mDelegates)
		{
			item.onProcessFinished(retiringProcess, retiringProcess.getIsProcessCancelled());
		}		
	}
	
	public void notifyProcessStarted()
	{
		for(ActivityLogManagerDelegate item: mDelegates)
		{
			// Delegates receive whatever process is held in mProcess when this is called.
			item.onProcessStarted(mProcess);
		}	
	}
	
	/**
	 * Builds the log item and chooses a listener and integrator from the type string, then stores
	 * the new process in mProcess before starting it.
	 */
	private void createAssignAndStartProcess(String processType, Vehicle vehicle, String moduleDescription, DiagnosticsModule diagnosticsModule)
	{		
		DiagnosticsItem diagnosticsItem = new DiagnosticsItem();
		diagnosticsItem.setId(-1); //This is always an ad-hoc item
		diagnosticsItem.setName(moduleDescription);
		diagnosticsItem.setModule(diagnosticsModule);
		
		ConnectionManagerListener listener = null;
		ActivityLogEntryProcess.DVDBIntegrator integrator = null;
		//Check the process type and set variables accordingly
		if(processType.equals("QUICKCHECK"))
		{
			diagnosticsItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_QUICKCHECK"));					
			diagnosticsItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.QuickCheck);
			
			listener = new QuickCheckListener(processType, vehicle, diagnosticsItem);
			integrator = new QuickCheckIntegrator();
		}
		else if(processType.equals("DISCOVERMODULES"))
		{
			diagnosticsItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_DISCOVERMODULES"));					
			diagnosticsItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
			
			listener = new DiscoverModulesListener(processType, vehicle, diagnosticsItem);
			integrator = new DiscoverModulesIntegrator();
		}
		else if(processType.equals("ERASECODES"))
		{
			diagnosticsItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_ERASECODES"));					
			diagnosticsItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.General);

			listener = new EraseCodesListener(processType, vehicle, diagnosticsItem);
			integrator = new EraseCodesIntegrator();

		}
		else if(processType.equals("READCODES"))
		{
			diagnosticsItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_READCODES"));					
			diagnosticsItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.General);

			listener = new ReadCodesListener(processType, vehicle, diagnosticsItem);
			integrator = new ReadCodesIntegrator();
		}

		// A type string matching none of the four branches still creates and starts a process,
		// with a null listener, a null integrator and no category or destination set on the item.
		mProcess = new ActivityLogEntryProcess(processType, listener, integrator, vehicle, diagnosticsItem);
		mProcess.start();		
	}

	public ActivityLogEntryProcess getProcess()
	{
		return mProcess;
	}
}
