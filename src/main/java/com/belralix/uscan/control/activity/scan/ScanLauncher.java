package com.belralix.uscan.control.activity.scan;

import android.util.Log;

import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;

/**
 * Launcher that stores scan parameters until the VCI checks pass, then starts the process through
 * activityLogManger.
 */
public class ScanLauncher extends VciLauncherBase<ScanLauncherDelegate>
{
	protected String scanCode;
	protected String scanName;
	protected DiagnosticsModule scanModule;
	
	public ScanLauncher(UScanActivityBase fromActivity)
	{
		super(fromActivity);
	}
	
	/**
	 * Asks the manager to perform the specified scan.  Performs various checks to ensure that it is ok
	 * to scan.
	 */
	public void performScan(String scan, Vehicle vciVeh, String name, DiagnosticsModule module)
	{
		// module is not checked and may be null. EraseCodesScanLauncher rejects a null module in
		// its own permission check.
		if(scan != null && vciVeh != null && name != null)
		{
			vciVehicle = vciVeh;
			scanCode = scan;
			scanName = name;
			scanModule = module;
			
			performLaunchForVciVehicle();
		}
		else
		{
			Log.w("UScan", "Scan launch attempted with null parameter.");
		}
	}
	
	/**
	 *  Starts the scan process with the stored scan parameters.
	 */
	@Override
	protected void performLaunch()
	{
		// A repeated call after a launch returns here, because clearLaunchState has nulled the
		// parameters.
		if(scanCode == null || vciVehicle == null || scanName == null)
		{
			return;
		}
		
		activityLogManger.startProcess(scanCode, vciVehicle, scanName, scanModule);
		
		// Cleared before delegates run, so a delegate that triggers another launch cannot restart
		// this scan.
		clearLaunchState();
		
		for(ScanLauncherDelegate delegate : mDelegates)
		{
			delegate.scanLaunched();
		}
	}
	
	/**
	 * Clears all internal state relevant to this launcher.
	 * Nullifies this launcher's scan parameters.
	 */
	@Override
	protected void clearLaunchState()
	{
		// Call super because VciLauncherBase stores data about the VCI vehicle.
		super.clearLaunchState();
		
		scanCode = null;
		scanName = null;
		scanModule = null;
	}
}
