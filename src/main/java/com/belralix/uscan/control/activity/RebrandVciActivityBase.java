package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belralix.uscan.control.manager.ServiceLogManager;
import com.belralix.uscan.control.manager.ServiceLogManagerDelegate;

/**
 * Base activity that can rebrand the connected VCI through ServiceLogManager, showing a progress
 * dialog while it runs.
 */
public class RebrandVciActivityBase extends AddVehicleActivityBase
        implements ServiceLogManagerDelegate {
    
    /**
     * Starts a rebrand if one is needed and none is active.
     */
    protected class CheckRebrandRunnable implements  Runnable {
        @Override
        public void run() {
            Log.d("UScan", "CheckRebrandRunnable: " + logManager.isRebrandActive() + " :: " + logManager.isRebrandNeeded());
            // Does nothing while a rebrand is already active, so that rebrand's dialog stays open.
            // When no rebrand is needed, it closes any progress dialog the caller opened.
            if (logManager.isRebrandActive() == false) {
                if (logManager.isRebrandNeeded() == true) {
                    startRebrand();
                } 
                else if (isProgressDialogOpen == true) {
                    closeProgressDialog();
                }
            }
            
        }
    }
    /**
     * Passed to rebrandVci. It differs from the purchase request code 3 used in
     * ProductPurchaseActivityBase.
     */
    protected final int ACTIVITY_REBRAND_VCI_REQUEST_CODE = 2;
    protected ServiceLogManager logManager;
    protected Handler rebrandHandler;

    /**
     * Performs standard onCreate() activities.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.isFinishing() == false) {
            logManager = ServiceLogManager.getManager(this);
            rebrandHandler = new Handler();
        }
    }
    
    /**
     * Performs standard onResume() activities.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // Delegate callbacks such as rebrandComplete reach this activity only while it is resumed.
        logManager.addDelegate(this);
    }
    
    /**
     * Performs standard onPause() activities.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        logManager.removeDelegate(this);
    }
    
    @Override
    protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent intent) {
        // Parent classes see the result first; only unclaimed results go to the log manager.
        boolean isHandled = super.wasActivityResultHandled(requestCode, resultCode, intent);
        if (!isHandled) {
        	isHandled = logManager.handleActivityResultForBrand(requestCode, resultCode, intent);
        }
        return isHandled;
    }
    
    /**
     * Called by the ServiceLogManager when a rebrand is needed; nothing is
     * done at this level.
     */
    @Override
    public void rebrandNeeded() {
    }
    
    /**
     * Called when the rebrand process completes successfully.
     */
    @Override
    public void rebrandComplete() {
        endRebrand();
    }
    
    /**
     * Attempts to rebrand only if needed.
     */
    protected void attemptRebrand() {
        // Posting runs the check on a later pass of the handler's looper rather than inline.
        rebrandHandler.post(new CheckRebrandRunnable());
    }
    
    /**
     * Displays progress dialog and starts the rebrand process.
     */
    private void startRebrand() {
        Log.d("UScan", "RebrandVciActivityBase.startRebrand.");
        if (isProgressDialogOpen == false) {
            openProgressDialog();
        }
        logManager.rebrandVci(this, ACTIVITY_REBRAND_VCI_REQUEST_CODE);
    }
    
    /**
     * Removes progress dialog.
     */
    protected void endRebrand() {
        if (isProgressDialogOpen == true) {
            closeProgressDialog();
        }
    }
    
}
