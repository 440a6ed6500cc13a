package com.belralix.uscan.control.activity.scan;

import android.util.Log;

import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.model.ConnectionActivityState;

/**
 * Launcher that holds one pending runnable until the VCI is free. A newer call replaces any
 * runnable still waiting.
 */
public class DVDBRunnableLauncher extends LauncherBase<ScanLauncherDelegate>
{
	private Runnable mDVDBRunnable = null;
	
	/**
	 * Creates a DVDBRunnableLauncher in the specified activity.
	 */
	public DVDBRunnableLauncher(UScanActivityBase fromActivity)
	{
		super(fromActivity);
	}
	
	/**
	 * Schedules a DVDBRunnable to run.
	 */
	public void executeDVDBRunnable(Runnable dvdbRunnable)
	{
		if(dvdbRunnable != null)
		{
			// Stored before the state check so that performLaunch can still run it after the user
			// answers the running-task prompt.
			mDVDBRunnable = dvdbRunnable;
			
			// First, query our device state
			ConnectionActivityState state = connectionManager.getConnectionActivityState();
			
			if(state.getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE)
			{
				// Something is running, prompt the user and let them decide if we should stop it.
				promptUserForRunningTask(state);
			}
			else
			{
				// We're clear to run the runnable
				performLaunch();
			}
		}
		else
		{
			Log.w("UScan", "DVDB Runnable attempted with null parameter.");
		}
	}
	
	/**
	 *  Call the specified DVDBRunnable (mDVDBRunnable).  If it could not be run, the user is prompted
	 *  about the running task.
	 */
	@Override
	protected void performLaunch()
	{
		if(mDVDBRunnable != null)
		{
			boolean dvdbRunnableLaunched = DomainDataManager.getDomainDataManager(parentActivity)
					.safeExecuteDVDBRelatedCode(mDVDBRunnable);
			
			if(dvdbRunnableLaunched)
			{
				// Cleared only after a successful run. When the manager refuses, the runnable
				// stays pending and the user is prompted again.
				clearLaunchState();
			}
			else
			{
				promptUserForRunningTask(connectionManager.getConnectionActivityState());
			}
		}
	}
	
	/**
	 * Nullifies this launcher's mDVDBRunnable member.
	 */
	@Override
	protected void clearLaunchState()
	{
		mDVDBRunnable = null;
	}
}
