/*
 * Hosts the diagnostics screens as child fragments and moves between them by reading a navigation
 * stack kept in the selected vehicle's navigation state. Incoming broadcast intents push or
 * rebuild that stack, and back presses pop it. These come through processIntent, or through
 * processOutstandingIntent when they arrive before the view exists. Every path ends in navigate,
 * which either hands the vehicle to a DataStreamLauncher or takes a page fragment from the pager
 * adapter and swaps it into the shell frame. While resumed, this fragment holds the single
 * DiagnosticsNavigationEvent listener slot; onPause clears it and onResume restores it.
 */
package com.belralix.uscan.control.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.DataStreamLauncher;
import com.belralix.uscan.control.adapter.fragment.DiagnosticsFragmentPagerAdapter;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsBaseFragment;
import com.belralix.uscan.control.interfaces.FragmentBroadcastListener;
import com.belralix.uscan.control.interfaces.OnBackPressedListener;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleNavigationState;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the parent fragment of the diagnostics section of the application.  It hosts
 * various fragments within it.  The individual fragments are shown via {@link #nextFragment(DiagnosticsBaseFragment, String)}.
 */
public class DiagnosticsShellFragment extends Fragment 
                                      implements FragmentBroadcastListener,
                                                 OnBackPressedListener,
                                                 RefreshShowHideFragment {
   
   /**
    * Created lazily on the first DataStream navigation and released in onDestroy.
    */
   private DataStreamLauncher              mDataStreamLauncher;
   /**
    * Supplies a page fragment for each DesiredDestination; it is built on the activity's fragment
    * manager, while the chosen page is placed with this fragment's child manager in nextFragment.
    */
   private DiagnosticsFragmentPagerAdapter mFragmentAdapter;
   private DiagnosticsItemDataDomain       mDiagDomain;
   private VehicleProfileDataDomain        mVehicleDomain;
   /**
    * Last page handed to nextFragment, set at once rather than when the transaction runs, so
    * refreshOnShow reaches the newest page; null until the first non-data-stream navigation.
    */
   private DiagnosticsBaseFragment         mCurrentFragment;
   /**
    * True only between onPause and the next onResume, so onResume re-registers after a pause but
    * does not register a second time right after onCreate.
    */
   private boolean                         mRegisterWithNavigationOnResume;
   private View                            mView;
   /**
    * Broadcast that arrived before onCreateView; only the latest is kept, so a second early intent
    * replaces the first, and it is cleared once the view is built.
    */
   private Intent                          mOutstandingBroadcast;
   
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
            
      mVehicleDomain = (VehicleProfileDataDomain)
                       DomainDataManager.getDomainDataManager(getActivity()).getDataDomain("VehicleProfileDataDomain");
      
      mDiagDomain = (DiagnosticsItemDataDomain) DomainDataManager.getDomainDataManager(getActivity()).getDataDomain("DiagnosticsItemDataDomain");
      
      // Globally register for navigation events from Diagnostics.
      registerWithDiagnosticsNavigationEvent();
      
      // Cache our fragment adapter class.
      mFragmentAdapter = new DiagnosticsFragmentPagerAdapter(getActivity().getSupportFragmentManager());
   }

   @Override
   public void onResume() {
      super.onResume();

      if (mRegisterWithNavigationOnResume) {
         registerWithDiagnosticsNavigationEvent();
      }
   }
   

   @Override
   public void onPause() {
      // Globally unregister for navigation events from Diagnostics.
      unRegisterWithDiagnosticsNavigationEvent();

      super.onPause();
   }
   

   /**
    * Puts this fragment into the static listener slot on DiagnosticsNavigationEvent, replacing
    * whatever was there, and marks that no re-registration is pending.
    */
   private void registerWithDiagnosticsNavigationEvent() {
      /// The only DataStreamNavigationListener which can be registered at any given time is this.
      DiagnosticsNavigationEvent.setListener(this);
      mRegisterWithNavigationOnResume = false;
   }
   
   /**
    * Empties the static listener slot by passing null, whichever listener it held, and flags
    * onResume to register again.
    */
   private void unRegisterWithDiagnosticsNavigationEvent() {
      DiagnosticsNavigationEvent.setListener(null);
      mRegisterWithNavigationOnResume = true;
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      
      // The view is inflated before any navigation because nextFragment places pages into the
      // frame_diagnostics_shell container inside it.
      mView = inflater.inflate(R.layout.fragment_diagnostics_shell, container, false);
      
      // A deferred broadcast decides the first page; without one, the shell shows whatever entry
      // is on top of the selected vehicle's stack.
      if (mOutstandingBroadcast != null) {
         processIntent(mOutstandingBroadcast);
         
      } else {
         navigateToSelectedVehicle();
      }
      
      // Wherever we TRULY came from, there is no reason to process our outstanding
      // intent more than once.
      mOutstandingBroadcast = null;
      
      return mView;
   }


   @Override
   public void onDestroy() {
      // The launcher is torn down with the fragment; a later DataStream navigation on a new
      // instance builds a fresh one.
      if (mDataStreamLauncher != null) {
         mDataStreamLauncher.onDestroy();
         mDataStreamLauncher = null;
      }
      
      super.onDestroy();
   }

   
   /**
    * This private method navigates to the next logical scan diagnostics destination based
    * on the contents of the selectedDiagnosticsItem object.
    */
   private void navigate(Vehicle vehicle,
                         DiagnosticsItem selectedDiagnosticsItem, 
                         ActivityLogEntry activityLogEntry,
                         Map<String, String> extras) {

      // The item's destination picks the branch: DataStream is handed to the launcher, and every
      // other value is looked up in the pager adapter.
      DiagnosticsNavigationEvent.DesiredDestination destination = selectedDiagnosticsItem.getNavigationDestination();
   
      // Handle the data stream case.
      if (destination == DiagnosticsNavigationEvent.DesiredDestination.DataStream) {
         FragmentActivity parentActivity = getActivity();
         
         if (mDataStreamLauncher == null) {
            // The launcher needs a UScanActivityBase host; any other activity type makes the first
            // data-stream navigation throw IllegalStateException.
            if (parentActivity instanceof UScanActivityBase) {
               mDataStreamLauncher = new DataStreamLauncher((UScanActivityBase) getActivity());
               
            } else {
               String message = "A DataStreamLauncher instance must be hosted by a UScanActivityBase.";
               throw new IllegalStateException(message);
            }
         }
         
         // The vehicle's diagnostics stack is reset before launching, so later navigation does not
         // start from the item that requested the data stream.
         vehicle.getNavigationState().clearDiagnosticsNavigationState(getResources());
         mDataStreamLauncher.launchDataStream(vehicle);
         
      } else {
         // Retrieve the appropriate fragment for our desired destination.
         DiagnosticsBaseFragment fragment = 
               mFragmentAdapter.getItemByDesiredDestination(destination);
         
         // A destination the adapter has no page for yields null, and the navigation is then
         // skipped without any error.
         if (fragment != null) {
            // The page gets its item, log entry and a back-reference to the shell, and
            // onNavigateTo runs, all before the transaction is committed.
            fragment.setSelectedDiagnosticsItem(selectedDiagnosticsItem);
            fragment.setSelectedActivityLogEntry(activityLogEntry);
            fragment.setDiagnosticsShellFragment(this);
            fragment.onNavigateTo();
            
            // Perform the navigation.
            String fragmentName = destination.toString();
            nextFragment(fragment, fragmentName);
         }
      }
   }
   
   
   /**
    * This method replaces the contents of the diagnostics shell frame with the
    * given fragment and remembers it as the current fragment.
    */
   private void nextFragment(DiagnosticsBaseFragment next, String tag) {

      // Pages go into the child fragment manager so they are scoped to this shell; commit is
      // asynchronous, so the swap happens on a later main-thread pass.
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
      transaction.replace(R.id.frame_diagnostics_shell, next);
      transaction.commit();
      
      mCurrentFragment = next;
   }

   
   /* (non-Javadoc)
    * @see com.belralix.uscan.control.interfaces.OnBackPressedListener#onBackPressed()
    */
   @Override
   public boolean onBackPressed() {

      VehicleProfileDataDomain.Data vehicleProfileDataDomainData = mVehicleDomain.getData();
      Vehicle selectedVehicle = vehicleProfileDataDomainData.getSelectedVehicle();      
      VehicleNavigationState navigationState = selectedVehicle.getNavigationState();
      
      boolean didProcessBackPressedEvent = true;

      // Back is consumed only while more than one entry remains. With [ReadCodes, item], the pop
      // leaves ReadCodes, which is shown, and true is returned. The next back sees size 1 and
      // returns false, so the host handles it.
      if (navigationState.getNavStackSize() > 1) {
         
         navigationState.popDiagnosticsNavigationState();
         GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>> triple = navigationState.getSelectedDiagnosticsNativationState();
         
         // As on every navigation path here, the selected vehicle's navigation state is unlocked
         // after the stack change and before navigate.
         mDiagDomain.unlockSelectedVehicleNavigationState();
         navigate(selectedVehicle, triple.getVal1(), triple.getVal2(), triple.getVal3());
         
      } else {
         didProcessBackPressedEvent = false;
      }
      
      return didProcessBackPressedEvent;
   }
   

   /* (non-Javadoc)
    * @see com.belralix.uscan.control.interfaces.FragmentBroadcastListener#processIntent(android.content.Intent)
    */
   @Override
   public void processIntent(Intent intent) {
      
      String intentAction = intent.getAction();
      // The log entry, when present, is given the selected item, so the page receives the two
      // already linked.
      DiagnosticsItem selectedDiagnosticsItem = intent.getParcelableExtra("KEY_SELECTED_DIAGNOSTIC_ITEM");
      Parcelable parcelableActivityLogEntry = intent.getParcelableExtra("KEY_SELECTED_ACTIVITY_LOG_ENTRY");
      
      ActivityLogEntry selectedActivityLogEntry;
      if (parcelableActivityLogEntry != null) {
         selectedActivityLogEntry = (ActivityLogEntry) parcelableActivityLogEntry;
         selectedActivityLogEntry.setDiagnosticsItem(selectedDiagnosticsItem);
         
      } else {
         selectedActivityLogEntry = null;
      }
      
      VehicleProfileDataDomain.Data vehicleProfileDataDomainData = mVehicleDomain.getData();
      Vehicle selectedVehicle = vehicleProfileDataDomainData.getSelectedVehicle();      
      VehicleNavigationState navigationState = selectedVehicle.getNavigationState();
      
      // Both flags default to false when absent and are stored as the strings "true" or "false",
      // so each stack entry carries them alongside its item.
      HashMap<String, String> extras = new HashMap<String, String>();
      boolean codeLookLookupAccess = intent.getBooleanExtra("KEY_CODE_LOOKUP_ACCESS", false);
      boolean allowsErase = intent.getBooleanExtra("KEY_MODULE_ALLOWS_ERASE", false);
      
      extras.put("KEY_CODE_LOOKUP_ACCESS", Boolean.toString(codeLookLookupAccess));
      extras.put("KEY_MODULE_ALLOWS_ERASE", Boolean.toString(allowsErase));
      
      // Any action other than the two handled here builds the extras but changes neither the stack
      // nor the page.
      if (intentAction.equals("NAVIGATE_BY_SELECTED_ITEM")) {
                  
         // Pushes one level onto the existing stack and shows it, so back returns to the previous
         // page.
         navigationState.pushDiagnosticsNavigationState(selectedDiagnosticsItem, selectedActivityLogEntry, extras);
         mDiagDomain.unlockSelectedVehicleNavigationState();
         navigate(selectedVehicle, selectedDiagnosticsItem, selectedActivityLogEntry, extras);
         
      } else if (intentAction.equals("CLEAR_NAVIGATE_BY_SELECTED_ITEM")) {
         
         Resources resources = getResources();
         // Rebuilds the stack from scratch with a Read Codes entry under the selected item. Clear,
         // push ReadCodes, push item gives a stack of size 2, so one back press lands on Read
         // Codes.
         navigationState.clearDiagnosticsNavigationState(resources);
         
         // Push a read codes page beneath the selected item.
         navigationState.pushDiagnosticsNavigationState(
               new DiagnosticsItem(resources.getString(R.string.SID_BUTTON_READ_CODES), "", DiagnosticsNavigationEvent.DesiredDestination.ReadCodes), null, extras);
         navigationState.pushDiagnosticsNavigationState(selectedDiagnosticsItem, selectedActivityLogEntry, extras);
         
         // The top of the rebuilt stack, which is the selected item, is read back and shown.
         GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>> triple = navigationState.getSelectedDiagnosticsNativationState();
         mDiagDomain.unlockSelectedVehicleNavigationState();
         navigate(selectedVehicle, triple.getVal1(), triple.getVal2(), triple.getVal3());
      }
   }
   

   @Override
   public void processOutstandingIntent(Intent intent) {
      // Normally, we immediately process an incoming broadcast intent.
      // The exception to this is when our view has not been created.
      // If this is the case, we delay the processing until onCreateView
      // has been called and the view has been created.
      if (mView == null) {
         // Before onCreateView there is no frame to place a page in, so the intent waits for
         // onCreateView to process it.
         mOutstandingBroadcast = intent;
      
      } else {
         processIntent(intent);
      }
   }
   

   public void navigateToSelectedVehicle() {
      
      // Navigation happens only when the vehicle domain reports a true result state and has data
      // and a selected vehicle; otherwise the frame stays empty.
      if (mVehicleDomain.getResultState().booleanValue()) {
         VehicleProfileDataDomain.Data vehicleProfileDataDomainData = mVehicleDomain.getData();

         // Without domain data or a selected vehicle there is nothing to navigate to.
         if (vehicleProfileDataDomainData != null) {
            Vehicle selectedVehicle = vehicleProfileDataDomainData.getSelectedVehicle();
            
            if (selectedVehicle != null) {
               VehicleNavigationState navigationState = selectedVehicle.getNavigationState();
               // Shows the current top of the stack without pushing, so the stack depth is
               // unchanged.
               GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>> triple = navigationState.getSelectedDiagnosticsNativationState();

               mDiagDomain.unlockSelectedVehicleNavigationState();
               navigate(selectedVehicle, triple.getVal1(), triple.getVal2(), triple.getVal3());
            }
         }
      }
   }

   @Override
   public void refreshOnBackstack() {
   }
   
   
   /**
    * This method will pass the refresh during show call to the current fragment.
    */
   @Override
   public void refreshOnShow() {
      // Null before the first page navigation, in which case nothing is refreshed.
      if (mCurrentFragment != null) {
         mCurrentFragment.refreshOnShow();
      }
   }
}
