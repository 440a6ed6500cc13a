package com.belralix.uscan.control.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.FirmwareManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.ServiceLogManager;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.mileage.ServiceAlarmScheduler;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleAttribute.AttributeType;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SplashActivity class is a placeholder for a View that is visible when the application is launched and remains visible
 * until all data needed to navigate to the landing page is ready for display to the user.
 * 
 */
public class SplashActivity extends UScanActivityBase {
/**
 * Ten seconds to wait for vehicle identification after a device connection is launched.
 */
private static final long VEHICLE_ID_TIMEOUT_INTERVAL_MILLIS = 10000;

   public static final String WHATS_NEW_KEY = "WHATS_NEW_KEY";
   
   private boolean hasSplashCompleted;               //Set once the next activity has been launched
   private boolean newVersion;                       //flag indicating whether a new application version is detected
   private View rootView;                            //The base root View object for this Activity
   private Timer timeoutTimer;                       //Used to time execution blocks
   private CreateDatabaseTask activeDatabaseTask;    //An instance of the asynchronous task that builds the initial database
   private VehicleIdentificationTimeoutTask vehicleTimeout;   //An instance of the time out object for vehicle ID attempts

   private DomainDataManager dataManager;
   private SplashDomainDataManagerDelegate dataManagerDelegate;
   private SplashConnectionManagerEventHandler connectionHandler;
   private SplashVehicleIdentificationEventHandler identificationHandler;
   
   /**
    * This is assigned only inside CreateDatabaseTask, so it is null until that task has run.
    */
   private SharedPreferencesStore preferencesStore;
   private VehicleIdentificationManager vehicleIdentificationManager;
   
   //--------
   //Debugging
   public void onDebugPlotClick(View v) {
      Class<?> activityClass = PlotActivity.class;
      launchNextActivity(activityClass);
      finish();
   }
   
   public void onDebugFirmwareManagerClick(View v) {
      FirmwareManager fMgr = FirmwareManager.getManager(this);
      if (!fMgr.getIsEnabled()) {
         fMgr.enable("1.2.1");
      }
   }
   
   public void onDebugPowerManagementClick(View v) {
      showPowerManagementDialogFragment(120000L, 10.5f);
   }
   
   public void onDebugVehicleProfileClick(View v) {
      Class<?> activityClass = VehicleProfileActivity.class;
      launchNextActivity(activityClass);
      finish();
   }
   
   public void onDebugLandingPageClick(View v) {
      Class<?> activityClass = LandingPageActivity.class;
      launchNextActivity(activityClass);
      finish();
   }
   
   public void onDebugAddVehicleClick(View v) {
      Intent launcherIntent = new Intent(this, VehicleWizardActivity.class);
      // ADD_VEHICLE_MODE 1 with a fixed VIN starts the wizard with that VIN.
      launcherIntent.putExtra("ADD_VEHICLE_MODE", 1);
      launcherIntent.putExtra("VIN", "1FALP52U9TA303269");
      startActivity(launcherIntent);
   }
   
   public void onDebugAddVehiclesClick(View v) {
      VehicleStore vehicleStore = VehicleStore.getVehicleStore(this);
      // Existing vehicles are removed first, so repeated clicks do not accumulate test vehicles.
      vehicleStore.deleteAllVehicles();
      
      Resources resources = getResources();
      List<Vehicle> vehicles = new ArrayList<Vehicle>();
      for (int i = 1; i < 8; i++) {
         // Seven vehicles are built, i = 1..7. For example, i = 3 gives model "MOD3", VIN "VIN3",
         // "i300" and 30000.
         Vehicle v1 = new Vehicle(i, "", "2009", "ACURA", "MOD" + i, "VIN" + i, "i" + i*100, i*10000);
         v1.setNickName(UScanConvert.leoModelToDefaultName(resources, v1.getModel(), v1.getEngine()));
         
         VehicleAttribute v1a1 = new VehicleAttribute(AttributeType.LeoQueryStep, v1, 1, SelectionStep.Method, "Method?", "", "Auto");
         VehicleAttribute v1a2 = new VehicleAttribute(AttributeType.LeoQueryStep, v1, 2, SelectionStep.Year, "Year?", "", v1.getYear());
         VehicleAttribute v1a3 = new VehicleAttribute(AttributeType.LeoQueryStep, v1, 3, SelectionStep.Make, "Make?", "", v1.getMake());
          VehicleAttribute v1a4 = new VehicleAttribute(AttributeType.LeoQueryStep, v1, 4, SelectionStep.Model, "Model?", "", v1.getModel());
          VehicleAttribute v1a5 = new VehicleAttribute(AttributeType.LeoQueryStep, v1, 5, SelectionStep.Engine, "Engine?", "", v1.getEngine());
          
         v1.addAttribute(v1a1);
         v1.addAttribute(v1a2);
         v1.addAttribute(v1a3);
         v1.addAttribute(v1a4);
         v1.addAttribute(v1a5);
         
         // Steps 6 to 9 are added as Additional, giving each vehicle nine query steps in total.
         for (int i2 = 6; i2 < 10; i2++) {
            VehicleAttribute v1a2x = new VehicleAttribute(AttributeType.LeoQueryStep, v1, i2, SelectionStep.Additional, "Additional?", "", "Additional " + i2);
            v1.addAttribute(v1a2x);
         }
         
         vehicleStore.createVehicle(v1);
         vehicles.add(v1);
      }
      
      // The first created vehicle becomes the last selected vehicle. This needs preferencesStore
      // to be set already.
      preferencesStore.setLastVehicleId(vehicles.get(0).getId());
   }
   
   //--------
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      hasSplashCompleted = false;
      //The following line initializes the image loader singleton with the context of the first Activity loaded.
      UScanImageLoader.initializeCache(this);
      SharingManager.getManager(this);
      setContentView(R.layout.activity_splash);
      rootView = findViewById(android.R.id.content);
      // The content stays hidden. Only the progress dialog is shown while loading.
      rootView.setVisibility(View.GONE);
      
      //Bring up the Bluetooth adapter early.
      BluetoothAdapter.getDefaultAdapter();
      dataManagerDelegate = new SplashDomainDataManagerDelegate();
      connectionHandler = new SplashConnectionManagerEventHandler();
      identificationHandler = new SplashVehicleIdentificationEventHandler();
      // A single Timer serves the vehicle ID timeout for this activity instance.
      timeoutTimer = new Timer();
      
      Log.d("UScan", "SplashActivity onCreate complete.");
   }
   
   @Override
   protected void onStart() {
      super.onStart();
      Log.d("UScan", "SplashActivity.onStart: " + hasSplashCompleted);
      // If the user returns here after the next activity was launched, this activity closes
      // instead of showing again.
      if (hasSplashCompleted) {
         finish();
      }
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      
      Log.d("UScan", "SplashActivity.onResume: " + this.isFinishing() + " :: " + hasSplashCompleted);
      if (hasSplashCompleted) {
         finish();
      }
      
      // The isFinishing check keeps a finish() call from also reopening the dialog or starting the
      // database task.
      if (!this.isFinishing()) {
         //Show the progress dialog until the next activity gets launched.
         if (!isProgressDialogOpen) {
           openProgressDialog();
         }
            
         // The null check allows only one database task at a time. onPause cancels and clears it,
         // so the next resume starts a new one.
         if (activeDatabaseTask == null) {
            activeDatabaseTask = new CreateDatabaseTask();
            activeDatabaseTask.execute(this);
         }
      }
   }
   
   @Override
   protected void onPause() {
      Log.d("UScan", "SplashActivity.onPause");
      if (isProgressDialogOpen) {
         closeProgressDialog();
      }
      if (dataManager != null) {
         dataManager.unRegisterDelegate(dataManagerDelegate);
      }
      
      if (connectionManager != null) {
         connectionManager.removeDelegate(connectionHandler);
      }
      
      if (vehicleIdentificationManager != null) {
         vehicleIdentificationManager.removeDelegate(identificationHandler);
      }
      
      // This also cancels a pending vehicle ID timeout, so the next activity is not launched while
      // this one is paused.
      cancelAsyncTasks();
      
      super.onPause();
   }
   
   @Override
   protected void onDestroy() {
      timeoutTimer.cancel();
      super.onDestroy();
   }
   
   private void onCreateDatabaseComplete() {
      Log.d("UScan", "SplashActivity onCreateDatabaseComplete entry.");
      // Clearing the reference means onPause has no finished task to cancel.
      activeDatabaseTask = null;
      
      //--------
      //This will kick off connected product initialization
      ProductManager.getManager(this);
      //--------
  
      updateForApplicationVersion();
      
      dataManager = DomainDataManager.getDomainDataManager(this);
      dataManager.registerDelegate(dataManagerDelegate);
      // The refresh result arrives through SplashDomainDataManagerDelegate.update, which continues
      // with dataPopulationComplete.
      dataManager.refreshData("VehicleProfileDataDomain", false);
   }
   
   private void updateForApplicationVersion() {
      int latestStoredAppVersion = preferencesStore.getLastApplicationVersion();
      int currentAppVersion = preferencesStore.getCurrentApplicationVersion();
      // An upgrade is detected only when a version was stored before and it is lower than the
      // current one. For example, stored 12 and current 13 gives true, while stored 0 (never
      // recorded) gives false.
      newVersion = (latestStoredAppVersion > 0 && latestStoredAppVersion < currentAppVersion);
      if (newVersion) {
         Log.i("UScan", "New application version detected.");
         
         //Update the last application version retrieved:
         preferencesStore.setLastApplicationVersion(currentAppVersion);
         
         //Set the flag indicating that the local firmware representation should be updated based on its contents:
         preferencesStore.setIsFirmwareStoreUpgradeRequired(true);
         
         //Set the flag for all vehicles indicating that modules have not been loaded:
         VehicleStore vehicleStore = VehicleStore.getVehicleStore(this);
         // After an upgrade, every stored vehicle is marked as having unread modules and then
         // saved.
         List<Vehicle> vehicles = vehicleStore.getAllVehicles();
         for (Vehicle vehicle : vehicles) {
            vehicle.setModulesHaveBeenRead(false);
            vehicleStore.updateVehicle(vehicle);
         }
      } else {
         // A stored value of 0 counts as a fresh install, so the current version is recorded with
         // no upgrade work. A stored version equal to or above the current one leaves the
         // preferences untouched.
         if (latestStoredAppVersion == 0) {
            Log.i("UScan", "First application version detected.");
            //This is a new installation, so there's no need to upgrade the application:
            preferencesStore.setLastApplicationVersion(currentAppVersion);
         }
      }
   }
   
   private void dataPopulationComplete() {
      Log.d("UScan", "SplashActivity dataPopulationComplete entry.");
      //Connect to the last known device (with a vehicle ID timeout), or go straight to the next activity.
      String lastAddress = preferencesStore.getLastDeviceAddress();
      // A null or empty stored address skips the connection attempt and goes straight to the next
      // activity.
      if (lastAddress != null && lastAddress.length() > 0) {
         // The timeout is armed only when a connection task was actually launched. Otherwise
         // nothing would call completeSplashActivity.
         boolean deviceLaunched = connectionManager.attemptDeviceConnectionAndReportStatus().isTaskLaunched();
         if (deviceLaunched) {
            vehicleTimeout = new VehicleIdentificationTimeoutTask();
            timeoutTimer.schedule(vehicleTimeout, VEHICLE_ID_TIMEOUT_INTERVAL_MILLIS);
         } else {
            completeSplashActivity();
         }
      } else {
         completeSplashActivity();
      }
   }
   
   private void completeSplashActivity() {
      // The flag is set before launching so that onStart and onResume finish this activity when it
      // is shown again.
      hasSplashCompleted = true;
      //Execute code to start the appropriate next activity here:
      launchNextActivity();
   }
   
   
   private void launchNextActivity() {
      Log.d("UScan", "SplashActivity.launchNextActivity");
      Class<?> activityClass;
      boolean eulaAccepted = preferencesStore.getEulaAccepted();
      // An unaccepted EULA takes precedence over any stored vehicle.
      if (!eulaAccepted) {
         activityClass = LicenseAgreementActivity.class;
      } else {
         int lastVehicleId = preferencesStore.getLastVehicleId();
         boolean lastIdIsValid = preferencesStore.isVehicleIdValid(lastVehicleId);
         // A valid last vehicle id leads to its profile. Otherwise the landing page is used.
         if (lastIdIsValid) {
            activityClass = VehicleProfileActivity.class;
         } else {
            activityClass = LandingPageActivity.class;
         }
      }
         
      launchNextActivity(activityClass);
   }
   
   private void launchNextActivity(Class<?> activityClass) {
      Intent activityIntent = new Intent(this, activityClass);
      // The upgrade message is attached only when updateForApplicationVersion detected a new
      // version.
      if (newVersion) {
         Resources resources = getResources();
         String whatsNewMessage = resources.getString(R.string.SID_MSG_UPGRADE_ALERT);
         activityIntent.putExtra(WHATS_NEW_KEY, whatsNewMessage);
      }
      startActivity(activityIntent);
   }

   private void cancelAsyncTasks() {
      if (activeDatabaseTask != null) {
         // Passing false lets a running doInBackground finish rather than interrupting it.
         activeDatabaseTask.cancel(false);
         activeDatabaseTask = null;
      }
      
      if (vehicleTimeout != null) {
         vehicleTimeout.cancel();
         vehicleTimeout = null;
      }
   }
   
   /**
    * CreateDatabaseTask: This AsyncTask creates the database and initializes the managers in the background.
    * 
    */
   private class CreateDatabaseTask extends AsyncTask<Context, Void, Void> {
      @Override
      protected Void doInBackground(Context... contexts) {
         Log.d("UScan", "SplashActivity.CreateDatabaseTask.doInBackground");
         
         // Only the first context is used.
         Context context = contexts[0];
         //This will make sure the database is created:
         UScanOrmLiteDatabaseHelper.getHelper(context);
         
         // preferencesStore and vehicleIdentificationManager are first assigned here on the
         // background thread. Anything that reads them must run after this task has finished.
         preferencesStore = SharedPreferencesStore.getStore(SplashActivity.this);
         vehicleIdentificationManager = VehicleIdentificationManager.getManager(SplashActivity.this);
         ActivityLogManager.getManager(SplashActivity.this);
          
         FirmwareManager.getManager(SplashActivity.this);
         
         ServiceAlarmScheduler.scheduleServiceAlarms(context);
         
         // Start calling web services
         ServiceLogManager serviceLogManager = ServiceLogManager.getManager(SplashActivity.this);
         serviceLogManager.blastInitializationWebServiceCalls();
         
         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         // Only a task that was not cancelled goes on to manager setup and the data refresh.
         if (!isCancelled()) {
            connectionManager.addDelegate(connectionHandler);
            vehicleIdentificationManager.addDelegate(identificationHandler);
            onCreateDatabaseComplete();
         }
      }
   }
   
   /**
    * VehicleIdentificationTimeoutTask: This task is used to launch the next activity once a maximum time interval has 
    * elapsed while waiting for vehicle identification to complete.
    */
   private class VehicleIdentificationTimeoutTask extends TimerTask {
      @Override
      public void run() {
         // This runs on the Timer's own thread, not the UI thread, once
         // VEHICLE_ID_TIMEOUT_INTERVAL_MILLIS has passed without identification.
         completeSplashActivity();
      }
   }
   
   /**
    * SplashDomainDataManagerDelegate: This class responds to domain data refresh events and only knows how to react 
    * to the refresh of the VehicleProfileDataDomain.
    */
   private class SplashDomainDataManagerDelegate implements DomainDataManagerDelegate {
      @Override
      public void update(KeyedDataDomain<?> kDomain) {
         // The delegate unregisters itself on the first update, so dataPopulationComplete runs at
         // most once per registration.
         dataManager.unRegisterDelegate(dataManagerDelegate);
         dataPopulationComplete();
      }

      @Override
      public String getDataDomainKey() {
         String result = "VehicleProfileDataDomain";
         return result;
      }
   }

   /**
    * SplashConnectionManagerEventHandler: This class responds to the completion of the device connection 
    * task. Based on the connection state, it's possible that the activity transition will not 
    * be launched from here.
    *
    */
   private class SplashConnectionManagerEventHandler extends SimpleConnectionManagerDelegate {
      @Override
      public void connectionAttemptComplete(Integer idleTimeoutSeconds, VCIConnection connection, UScanDevice device) {
         // Any connection state code other than 5 ends the splash here. With code 5, the handoff
         // is left to vehicle identification or the timeout task.
         if (connectionManager.getConnectionActivityState().getConnectionStateCode() != ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
            completeSplashActivity();
         }
      }
      
      @Override
      public boolean requiresActivePing() {
         return true;
      }
   }
   
   /**
    * SplashVehicleIdentificationEventHandler: This class responds to the vehicle identification completion 
    * event, which will result in the completion of this Activity. A successful identification provides an 
    * opportunity to set the vehicle ID as the most recently selected vehicle.
    *
    */
   private class SplashVehicleIdentificationEventHandler implements VehicleIdentificationManagerDelegate {
      @Override
      public void vehicleDisconnected(boolean requiresPrompting) {
         //Do nothing here for now...
      }

      @Override
      public void vehicleIdComplete(Vehicle vehicle, List<Vehicle> matchingVehicles) {
         // Cancelling the pending timeout stops it from launching the next activity a second time
         // after identification has already done so.
         if (vehicleTimeout != null) {
            vehicleTimeout.cancel();
            vehicleTimeout = null;
         }
         
         // A null vehicle leaves the stored last vehicle id unchanged, but the splash still
         // completes.
         if (vehicle != null) {
            preferencesStore.setLastVehicleId(vehicle.getId());
         }
         completeSplashActivity();
      }

      @Override
      public void vehicleIdInitiated() {
         //Do nothing here for now...
         
      }
      
   }
}
