package com.belralix.uscan.control.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.control.activity.RebrandVciActivityBase;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.manager.servicelog.RebrandVciWorkflow;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.PEDLogEntry;
import com.belralix.uscan.control.webclient.entity.VCIBrand;
import com.belralix.uscan.control.webclient.entity.VCILogEntry;
import com.belralix.uscan.control.webclient.serviceoperation.GetWhiteListedVcisOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LogPEDOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LogVCIOperation;
import com.belralix.uscan.control.webclient.serviceoperation.UploadBlackBoxOperation;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.HashSet;

/**
 * The primary entry point for logging any service activity performed by the 
 * USCAN Android application.
 *
 */
public class ServiceLogManager extends UScanDelegateAggregateBase<ServiceLogManagerDelegate>{

	
	/**
	 * Tears down the rebrand workflow, logs the device on success, then tells delegates the
	 * rebrand is complete.
	 */
	private class RebrandVciDelegate implements WorkflowDelegate {
    	
    	@Override
    	public void processWorkflowResult(WorkflowResult workflowResult, Workflow workflow) {
    		//Kill and remove the workflow.
    		rebrandWorkflow.removeDelegate(this);
    		rebrandWorkflow.dispose();
    		// Nulling makes isRebrandActive false, so later connection results go through the
    		// brand and serial check again.
    		rebrandWorkflow = null;
    		
    		// Cleared on any result, including failure. A rebrand is offered again only when a
    		// later connection reports an unbranded device.
    		isRebrandNeeded = false;
    		
    		//If the rebrand was successful, log the connected device for the newly rebranded app.
    		if (workflowResult == WorkflowResult.Success) {
    		    // getActiveDevice may give null here. logConnectedDevice ignores null.
    		    UScanDevice oDevice = connectionManager.getActiveDevice();
    		    logConnectedDevice(oDevice);
    		}
    		
    		//Notify the service log delegates of a completed rebrand.
			for (ServiceLogManagerDelegate delegate : mDelegates) {
				delegate.rebrandComplete();
			}
    	}
	}
	
	private class ServiceLogManagerConnectionDelegate extends SimpleConnectionManagerDelegate {
	  
		/**
		 * A null device changes no state and notifies no one.
		 */
		@Override
		public void connectionAttemptComplete(Integer resultCode, 
                VCIConnection vciConnection, UScanDevice uscanDevice) {
		    if (uscanDevice != null) {
		        Log.d("devtrace", "inside connectionAttemptComplete - > " + uscanDevice.brand);
		    
		        //A device with a brand and serial number (or one being rebranded) needs no rebrand.
		        if((uscanDevice.brand != -1 
		        		&& uscanDevice.serialNum!=null && !uscanDevice.serialNum.equalsIgnoreCase("-1")) 
		        		|| rebrandWorkflow != null) {
					// A brand of -1, a null serial, or a serial of "-1" in any case marks an
					// unbranded device. While a rebrand workflow exists, every connection is
					// logged rather than flagged.
					isRebrandNeeded = false;
					logConnectedDevice(uscanDevice);
				} else {
					isRebrandNeeded = true;
					for (ServiceLogManagerDelegate delegate : mDelegates) {
						delegate.rebrandNeeded();
					}
				}
		    }
		}
	}

	private static ServiceLogManager singletonManager;
    public static synchronized ServiceLogManager getManager(Context context) {
        //finish creating the manage if it hasn't been created
        if (singletonManager == null) {
            // The application context is passed on so the singleton does not hold an activity.
            singletonManager = new ServiceLogManager(context.getApplicationContext());
        }
        return singletonManager;
    }
    
    private ConnectionManager connectionManager;
    private ServiceLogManagerConnectionDelegate  connectionDelegate;
    private WebClientManager webClientManager;
    /**
     * Keyed by device address and never cleared, so each address is logged at most once per
     * process.
     */
    private HashSet<String> reportedDeviceIds = new HashSet<String>();
    private boolean isRebrandNeeded = false;
    
    /**
     * Lightweight delegate class to handle workflow events for the {@link RebrandVciWorkflow}.
     */
    private RebrandVciDelegate rebrandDelegate;
    private RebrandVciWorkflow rebrandWorkflow;
    
    /**
     * Flag indicating if a rebrand is needed or not.
     * @return
     * 			true if a rebrand is needed, or false otherwise.
     */
    public boolean isRebrandNeeded() {
        // For MACTOOLS the flag is returned as is. For other brands a rebrand is reported only
        // while the network is up.
        if(AppConstants.SELECTEDBRAND == Brand.MACTOOLS)
        {
            return isRebrandNeeded;
        }

        return isRebrandNeeded && webClientManager.hasNetworkConnectivity();
    }
    
    /**
     * Flag indicating if the rebrand workflow is active.
     * 
     * @return true if a rebrand is in progress, or false otherwise.
     */
    public boolean isRebrandActive() {
        return rebrandWorkflow != null;
    }
    
    /**
     * Passes along a request for the available brands as cached by
     * the active rebrand workflow.  If a workflow is not active,
     * then null is simply returned.
     * 
     * @return
     * 			the array of available brands for rebrand available in the cache,
     * 			or null if the workflow was not active.
     */
    public VCIBrand[] getAvailableBrands() {
        VCIBrand[] retVal = null;
        
        if (rebrandWorkflow != null) {
            retVal = rebrandWorkflow.getAvailableBrands();
        }
        
        return retVal;
    }
	
	/**
	 * Starts three web operations without waiting. Their results are not observed here.
	 */
	public void blastInitializationWebServiceCalls()
	{
	  
        Context context = webClientManager.getContext();
        SharedPreferencesStore oStore = SharedPreferencesStore.getStore(context);
        PackageInfo oInfo = null;
        
        try {
            // If the lookup fails, the PED entry is sent without a software version.
            oInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        PEDLogEntry oEntry = new PEDLogEntry();
        oEntry.setDeviceID(oStore.getApplicationInstallId());
        oEntry.setDeviceName(Build.MODEL);
        oEntry.setOsVersion(Build.VERSION.RELEASE);
        
        if (oInfo != null) {
        	oEntry.setSoftwareVersion(oInfo.versionName + " " + context.getPackageName());
        }
                           
        //Kick off PED, VCI white listing, and black box log calls.
        Empty oEmptyEntry = new Empty();
        webClientManager.execute(
				LogPEDOperation.getId(), oEntry);
        
        webClientManager.execute(
				GetWhiteListedVcisOperation.getId(), oEmptyEntry);
        
        webClientManager.execute(
				UploadBlackBoxOperation.getId(), oEmptyEntry);
	    
	}
	
	private ServiceLogManager(Context context)
	{
		webClientManager = WebClientManager.getManager(context);
		connectionManager = ConnectionManager.getManager(context);
		connectionDelegate = new ServiceLogManagerConnectionDelegate();
		// Registered once, in the private constructor, so the singleton sees every connection
		// result for the life of the process.
		connectionManager.addDelegate(connectionDelegate);
		rebrandDelegate = new RebrandVciDelegate();
	}
	
    /**
     * Kicks off the process to rebrand currently connected device.
     * 
     * @param activity
     * 			reference to the UI context hosting the workflow.
     * @param requestCode
     * 			unique identifier for use in activity result processing.
     */
	public void rebrandVci(RebrandVciActivityBase activity, int requestCode) {
	    //Suppress requests if no rebrand is needed.
		if (!isRebrandNeeded || activity == null) {
		    return;
		}
        
        // This reads the raw field, not isRebrandNeeded(), so the network check does not gate it.
        // The flag is cleared before the device check, so with no active device the request is
        // dropped.
        isRebrandNeeded = false;
        UScanDevice oDevice = connectionManager.getActiveDevice();
        
        if (oDevice != null) {
	        //Begin the rebrand workflow for the current vci.
            rebrandWorkflow = new RebrandVciWorkflow(activity, connectionManager, 
                    webClientManager, requestCode);
            rebrandWorkflow.addDelegate(rebrandDelegate);
            rebrandWorkflow.beginWorkflow();
	    }
	}
	
    /**
     * Method forwarder to the active rebrand workflow that handles UI response data.
     * 
     * @param requestCode
     * 			unique identifier for the activity that generated the result.
     * @param resultCode
     * 			status code indicating the success/failure of the activity request.
     * @param data
     * 			supporting data generated as the result of the activity request.
     * 
     * @return true if the response is handled by the workflow, or false otherwise.
     */
	public boolean handleActivityResultForBrand(int requestCode, int resultCode, Intent data) {
	    boolean retVal = false;
	    
	    if (rebrandWorkflow != null) {
	        retVal = rebrandWorkflow.handleActivityResultForBrand(requestCode, resultCode, data);
	    }
	    
	    return retVal;
	}
	
    private void logConnectedDevice(UScanDevice connectedDevice)
    {
        //Log each device address only once.
        if(null!=connectedDevice && !reportedDeviceIds.contains(connectedDevice.address)){
            reportedDeviceIds.add(connectedDevice.address);
            String appMajor = Integer.toString(connectedDevice.appMajor);
            String appMinor = Integer.toString(connectedDevice.appMinor);
            VCILogEntry oEntry = new VCILogEntry();
            // The brand is sent as lowercase hex and the firmware as major.minor. For example,
            // brand 26 gives "1a", and 3 and 12 give "3.12".
            oEntry.setBrand(Integer.toHexString(connectedDevice.brand));
            oEntry.setFirmwareVersion(appMajor + "." + appMinor);
            oEntry.setSerialNumber(connectedDevice.serialNum);
            webClientManager.execute(LogVCIOperation.getId(), oEntry);
        }
    }
    
}
