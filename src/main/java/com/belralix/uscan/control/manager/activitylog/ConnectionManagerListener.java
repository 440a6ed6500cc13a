/*
 * Ties one connection task, named by a task key, to the connection manager's completion callbacks
 * and reports the task's end to an optional listener at most once. A subclass supplies launchTask.
 * Callbacks only reach this delegate after registerListener adds it to the manager, so
 * registration should come before startTask. Each keyed completion callback ends the task only
 * when its key matches mTaskKey, while cancelOperationComplete ends it whatever the key. A failed
 * launch ends the task at once with a false result.
 */
package com.belralix.uscan.control.manager.activitylog;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

public abstract class ConnectionManagerListener extends SimpleConnectionManagerDelegate {
  protected Vehicle mVehicle;
  protected DiagnosticsItem mItem;
  /**
   * Compared against fixed keys such as "QUICKCHECK" in the callbacks; a key that matches none of
   * them can only be ended by a failed launch or a cancel.
   */
  protected String mTaskKey;
  
  protected ConnectionManager mConnectionStore;
  
  protected boolean mTaskIsRunning;
  /**
   * Never reset, so one listener instance notifies its ended listener at most once, even if
   * startTask is called again.
   */
  protected boolean mTaskHasCompleted;

  /**
   * May stay null; endTask then only updates the flags.
   */
  protected OnConnectionStoreTaskEndedListener mEndedListener;

  public ConnectionManagerListener (String taskKey, Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
    mVehicle = vehicle;
    mItem = diagnosticsItem;
    mTaskKey = taskKey;
    
    mConnectionStore = ConnectionManager
                          .getManager(ActivityLogManager.getManager(null).getContext());
    
    mTaskIsRunning = false;
    mTaskHasCompleted = false;
  }
  
  public void setTaskEndedListener (OnConnectionStoreTaskEndedListener listener) {
    mEndedListener = listener;
  }
  
  public void registerListener () {
    // Register for the CS events
    mConnectionStore.addDelegate(this);
  }
  
  public void unRegisterListener () {
    // Unregister from the CS events
    mConnectionStore.removeDelegate(this);
  }
  
  /**
   * Returns whether the launch took. On failure the ended listener is told false right away, so a
   * caller gets one end notification whether the launch fails or the task later completes.
   */
  public boolean startTask () {
    ConnectionTaskLaunchResult result = launchTask (mVehicle, mItem);
    mTaskIsRunning = result.isTaskLaunched();
    
    if (!mTaskIsRunning)
      endTask(false);
    
    return mTaskIsRunning;
  }
  
  /**
   * Clears mTaskIsRunning on every call, but only the first call reaches the listener. The first
   * reported result wins; later results are dropped.
   */
  protected void endTask (boolean wasSuccessful) {
    // Update the flags
    mTaskIsRunning = false;
    
    // Only notify the listener once, even if
    // several completion events arrive
    if (!mTaskHasCompleted) {
      // Let the parent know we've completed
      if (mEndedListener != null)
        mEndedListener.connectionStoreFinished(wasSuccessful);
      
      mTaskHasCompleted = true;
    }
  }
  
  public interface OnConnectionStoreTaskEndedListener {
    public void connectionStoreFinished (boolean wasSuccessful);
  }

  public abstract ConnectionTaskLaunchResult launchTask (Vehicle vehicle, DiagnosticsItem diagnosticsItem);

  @Override
  public boolean requiresActivePing() {
    return true;
  }

  @Override
  public void quickCheckComplete(LeoException exception) {
    if ("QUICKCHECK".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }

  @Override
  public void discoverModulesComplete(LeoException exception) {
    if ("DISCOVERMODULES".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }

  @Override
  public void readCodesComplete(LeoException exception) {
    if ("READCODES".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }

  @Override
  public void eraseCodesComplete(LeoException exception, boolean success) {
    if ("ERASECODES".equals(mTaskKey))
      endTask(taskWasSuccessful(exception) || success);
  }

  @Override
  public void cancelOperationComplete() {
    // Ends the task with false for any task key, since a cancel ends whatever operation was
    // running.
    endTask(false);
  }

  @Override
  public void loadProgramComplete(boolean success, boolean b) {
    if ("LOADPROGRAM".equals(mTaskKey))
      endTask(success);
  }

  @Override
  public void vehicleIdComplete(LeoException exception) {
    if ("VEHICLEID".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }

  @Override
  public void autoIdComplete(LeoException exception) {
    if ("AUTOID".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }

  @Override
  public void setPermanentVehicleIdComplete(LeoException exception) {
    // Also keyed to "VEHICLEID", so either vehicle-ID callback can end a VEHICLEID task; whichever
    // arrives first sets the result.
    if ("VEHICLEID".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }

  @Override
  public void discoverGlobalAddressesComplete(LeoException exception) {
    if ("GLOBALADDRESSES".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }

  @Override
  public void validatePidsComplete(LeoException exception) {
    if ("VALIDATEPIDS".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }

  @Override
  public void calibrateVSAComplete(LeoException exception) {
    if ("CALIBRATEVSA".equals(mTaskKey))
      endTask(taskWasSuccessful(exception));
  }
}
