/*
 * Hosts a row of tab buttons above a container that shows one child fragment at a time for the
 * selected vehicle profile. The latest profile data arrives through update(), which stores it in
 * mData and uses it to pick the tab, close progress dialogs for removals and upgrades, prompt for
 * deletion and refresh the connected-state icon on the profile tab. Permission-guarded broadcasts
 * (CHANGE_VEHICLE, CHANGE_TAB, REMOVE_SELECTED_VEHICLE) and vehicle identification callbacks feed
 * into those same tab and connected-state methods. The broadcast receiver lives from onCreate to
 * onDestroy, the data delegate is registered in onCreate and then unregistered and re-registered
 * across pause and resume, and the identification delegate is active only between onResume and
 * onPause. Most handlers do nothing with vehicles until the first update() has set mData.
 */
package com.belralix.uscan.control.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.RemoveVehicleLauncher;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.control.fragment.dialog.RemoveVehicleDialogFragment;
import com.belralix.uscan.control.interfaces.OnBackPressedListener;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.Vehicle;

import java.util.List;

public class VehicleProfileTabHostFragment extends VehicleProfileNavigatorBaseFragment implements RemoveVehicleDialogFragment.RemoveVehicleDialogListener, OnBackPressedListener, DomainDataManagerDelegate {

	/**
	 * Tag passed with every remove-vehicle dialog request made by showRemoveDialog.
	 */
	private static String REMOVE_VEHICLE_DIALOG_TAG = "REMOVE_VEHICLE_DIALOG_TAG";
	/**
	 * Set just before the domain is asked to remove a vehicle and cleared in the next update(),
	 * which then closes the progress dialog; while it is set, disconnect callbacks skip refreshing
	 * the connected state.
	 */
	private boolean mIsRemovingVehicle;

	private VehicleProfileTabHostFragmentBroadcastReceiver tabHostReceiver;
	private RemoveVehicleLauncher mRemoveVehicleLauncher;

	/**
	 * Child fragment currently attached in the container; loadFragment compares against it to skip
	 * a swap to the same fragment and detaches it before showing another.
	 */
	private Fragment visibleFragment;
	/**
	 * Back-press handler of the visible child, or null when that child does not implement
	 * OnBackPressedListener.
	 */
	private OnBackPressedListener mBackPressedListener;

	/**
	 * Child fragments are created on the first selection of their tab and kept, so the same
	 * instance is re-attached when its tab is chosen again.
	 */
	private ActivityLogFragment activityLogFragment;
	private FirestoneWebFragment firestoneFragment;
	private MarketFragment marketFragment;
	private VehicleProfileFragment profileFragment;
	private DiagnosticsShellFragment diagnosticsFragment;
	private ServiceFragment serviceFragment;

	/**
	 * Tab radio buttons; onCreateView tags each one with its tab index, 0 to 5, which
	 * NavigationRadioOnClickListener reads back.
	 */
	private RadioButton activityButton;
	private RadioButton profileButton;
	private RadioButton diagnosticsButton;
	private RadioButton serviceButton;
	private RadioButton martButton;
	private RadioButton firestoneButton;

	private View fragmentHostView;
	/**
	 * Overlay over the tab content, shown after a settings or garage navigation animation ends; a
	 * touch on it broadcasts screen 1.
	 */
	private View modalInteractionBlockerView;
	private SharedPreferencesStore preferencesStore;
	/**
	 * Set by a settings or garage tap and consumed by setScrollAnimationRunning once the animation
	 * stops, deciding whether the blocker becomes visible.
	 */
	private boolean showBlockerAfterAnimationCompletes;

	private ModalTouchBlockerOnTouchListener modalTouchListener;
	private NavigationVehicleProfileOnClickListener navProfileListener;
	private NavigationRadioOnClickListener navTabClickListener;

	/**
	 * Index of the tab last loaded by setSelectedTabByIndex; update() compares the selected
	 * vehicle's saved tab index against it.
	 */
	private int mCurrentTabIndex;
	private VehicleIdentificationManager vehicleIdentificationManager;
	private VehicleProfileDataDomain mDomain;
	/**
	 * Latest snapshot from the data domain; null until the first update(), so handlers that read
	 * the selected vehicle check it first.
	 */
	private VehicleProfileDataDomain.Data mData;

	/**
	 * Id of the vehicle an upgrade was started for, or -1 when none, which keeps
	 * applySelectedVehicleConnectedState from starting a second upgrade.
	 */
	private int mUpgradingVehicleId;
	/**
	 * True after onPause unregisters the data delegate, so onResume registers it again; since
	 * onCreate already registers, the first onResume skips this.
	 */
	private boolean mRegisterDataDomainOnResume;

	private VehicleTabHostIdentificationDelegate vehicleIdentificationDelegate;

	/**
	 * Optional callback set by the host; update() asks it to prompt for identification after each
	 * successful data load.
	 */
	private VehicleIdentificationPrompter mIdProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity hostActivity = getActivity();

		//Register for tab host requests (selecting and removing vehicles, selecting tabs).
		tabHostReceiver = new VehicleProfileTabHostFragmentBroadcastReceiver();
		// The receiver only accepts broadcasts from senders holding the navigation permission, and
		// it stays registered until onDestroy, so requests are handled even while paused.
		IntentFilter tabHostRequestFilter = new IntentFilter();
		tabHostRequestFilter.addAction("CHANGE_VEHICLE");
		tabHostRequestFilter.addAction("CHANGE_TAB");
		tabHostRequestFilter.addAction("REMOVE_SELECTED_VEHICLE");
		hostActivity.registerReceiver(tabHostReceiver, tabHostRequestFilter, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION, null);

		// Create our listeners for these views
		navProfileListener = new NavigationVehicleProfileOnClickListener();
		navTabClickListener = new NavigationRadioOnClickListener();
		modalTouchListener = new ModalTouchBlockerOnTouchListener();

		preferencesStore = SharedPreferencesStore.getStore(hostActivity);
		vehicleIdentificationManager = VehicleIdentificationManager.getManager(hostActivity);
		vehicleIdentificationDelegate = new VehicleTabHostIdentificationDelegate();
		mCurrentTabIndex = 0;
		// -1 means no upgrade is in progress.
		mUpgradingVehicleId = -1;
		mIsRemovingVehicle = false;

		DomainDataManager domainManager = DomainDataManager.getDomainDataManager(getActivity());
		// Same key that getDataDomainKey returns; the cast expects the manager to keep a
		// VehicleProfileDataDomain under it.
		mDomain = (VehicleProfileDataDomain)domainManager.getDataDomain(this.getDataDomainKey());

		// Registering here clears mRegisterDataDomainOnResume, so the first onResume does not
		// register a second time.
		RegisterDataDomainDelegate();

		//Purchase the powertrain.
		ProductManager.getManager(hostActivity).getProductCatalog().purchasePowerTrain();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mainView and isAnimationRunning come from the base class; the view starts disabled while
		// a scroll animation is running.
		mainView = inflater.inflate(R.layout.fragment_vehicle_profile_tab_host, container, false);
		mainView.setEnabled(!isAnimationRunning);
		fragmentHostView = mainView.findViewById(R.id.vehicle_profile_tab_host_fragment_container);

		// Settings and garage share one listener that tells them apart by view id.
		ImageButton button = (ImageButton)mainView.findViewById(R.id.vehicle_profile_button_settings);
		button.setOnClickListener(navProfileListener);

		button = (ImageButton)mainView.findViewById(R.id.vehicle_profile_button_garage);
		button.setOnClickListener(navProfileListener);

		button = (ImageButton)mainView.findViewById(R.id.vehicle_profile_button_share);
		button.setOnClickListener(new SharingOnClickListener());

		profileButton = (RadioButton)mainView.findViewById(R.id.vehicle_profile_tab_radio_button_profile);
		// The Integer tag is the index handed to setSelectedTabByIndex and must match the case
		// numbers there.
		profileButton.setTag(Integer.valueOf(0));
		profileButton.setOnClickListener(navTabClickListener);

		diagnosticsButton = (RadioButton)mainView.findViewById(R.id.vehicle_profile_tab_radio_button_diagnostics);
		diagnosticsButton.setTag(Integer.valueOf(1));
		diagnosticsButton.setOnClickListener(navTabClickListener);

		serviceButton = (RadioButton)mainView.findViewById(R.id.vehicle_profile_tab_radio_button_service);
		serviceButton.setTag(Integer.valueOf(2));
		serviceButton.setOnClickListener(navTabClickListener);

		activityButton = (RadioButton)mainView.findViewById(R.id.vehicle_profile_tab_radio_button_activity_log);
		activityButton.setTag(Integer.valueOf(3));
		activityButton.setOnClickListener(navTabClickListener);

		martButton = (RadioButton)mainView.findViewById(R.id.vehicle_profile_tab_radio_button_mart);
		martButton.setTag(Integer.valueOf(4));
		martButton.setOnClickListener(navTabClickListener);
		martButton.setVisibility(View.GONE);

		firestoneButton = (RadioButton)mainView.findViewById(R.id.vehicle_profile_tab_radio_button_firestone);
		firestoneButton.setTag(Integer.valueOf(5));
		firestoneButton.setOnClickListener(navTabClickListener);

		modalInteractionBlockerView = mainView.findViewById(R.id.vehicle_profile_modal_interaction_blocker);
		modalInteractionBlockerView.setOnTouchListener(modalTouchListener);
		modalInteractionBlockerView.setVisibility(View.GONE);

		// For the matching brand the tab at index 5 stays visible, otherwise it is hidden; the tab
		// at index 4 was already hidden above in both cases.
		if (AppConstants.SELECTEDBRAND == Brand.ALLSTATE) {
			martButton.setVisibility(View.GONE);
		} else {
			firestoneButton.setVisibility(View.GONE);
		}

		serviceButton.setVisibility(View.GONE);
		// Selects the profile tab through the same path as a tap, creating and loading
		// profileFragment; while mData is still null no vehicle's saved tab index is written.
		navTabClickListener.onClick(profileButton);

		return mainView;
	}

	@Override
	public void onDestroy() {
		Activity hostActivity = getActivity();
		// Pairs with the registration in onCreate.
		hostActivity.unregisterReceiver(tabHostReceiver);
		// The launcher exists only if a remove dialog was requested at some point.
		if (mRemoveVehicleLauncher != null) {
			mRemoveVehicleLauncher.onDestroy();
			mRemoveVehicleLauncher = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Also sets mRegisterDataDomainOnResume so onResume registers the delegate again.
		UnRegisterDataDomainDelegate();
		vehicleIdentificationManager.removeDelegate(vehicleIdentificationDelegate);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRegisterDataDomainOnResume) {
			RegisterDataDomainDelegate();
		}
		vehicleIdentificationManager.addDelegate(vehicleIdentificationDelegate);
		// The connection may have changed while paused, because the identification delegate was
		// removed in onPause.
		if (mData != null) {
			applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
		}
		Log.i("UScan", "Refreshing tab host during onResume");
		// Requests fresh data; the result comes back through update().
		DomainDataManager.getDomainDataManager(getActivity()).refreshData(null, false);
	}
	
	private void RegisterDataDomainDelegate() {
		DomainDataManager.getDomainDataManager(getActivity()).registerDelegate(this);
		mRegisterDataDomainOnResume = false;
	}
	
	private void UnRegisterDataDomainDelegate() {
		DomainDataManager.getDomainDataManager(getActivity()).unRegisterDelegate(this);
		mRegisterDataDomainOnResume = true;
	}

	public void setScrollAnimationRunning(boolean isAnimationRunning) {
		super.setScrollAnimationRunning(isAnimationRunning);
		// Acts only once the animation has stopped and the view exists. Example: a garage tap sets
		// the flag, the animation ends, and the blocker becomes visible; an animation that ends
		// without the flag hides it.
		if (!this.isAnimationRunning && this.modalInteractionBlockerView != null) {
			if (showBlockerAfterAnimationCompletes) {
				showBlockerAfterAnimationCompletes = false;
				modalInteractionBlockerView.setVisibility(View.VISIBLE);
			} else {
				modalInteractionBlockerView.setVisibility(View.GONE);
			}
		}
	}
	
	private void loadFragment(Fragment fragment) {
		Log.i("UScan", "Requesting change fragment: " + fragment.toString());
		// Does nothing before onCreateView has found the container.
		if (fragmentHostView != null) {
			if (visibleFragment != fragment) {
				try {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					if (visibleFragment != null) {
						// Detaching keeps the fragment in the child manager, so selecting it again
						// later takes the attach branch below.
						transaction.detach(visibleFragment);
					}
					if (fragment instanceof OnBackPressedListener) {
						mBackPressedListener = (OnBackPressedListener)fragment;
					} else {
						mBackPressedListener = null;
					}
					// A fragment never added is added to the container and a previously detached
					// one is re-attached. Example: the first profile tap adds profileFragment,
					// switching to diagnostics detaches it, and tapping profile again attaches it.
					if (!fragment.isAdded() && !fragment.isDetached()) {
						transaction.add(fragmentHostView.getId(), fragment, null);
					} else {
						transaction.attach(fragment);
					}
					// Allowing state loss lets a tab change commit even after the host has saved
					// its state; if the transaction throws, visibleFragment keeps its old value.
					transaction.commitAllowingStateLoss();
					visibleFragment = fragment;
					Log.i("UScan", "Fragment changed: " + visibleFragment.toString());
					// Lets the shown child reload its content every time it becomes visible.
					if (visibleFragment instanceof RefreshShowHideFragment) {
						((RefreshShowHideFragment)visibleFragment).refreshOnShow();
					}
				} catch (IllegalStateException e) {
					Log.e("UScan", "Fragment transaction failed: " + e.getLocalizedMessage());
				}
			} else {
				Log.i("UScan", "Fragment already visible: " + visibleFragment.toString());
			}
		}
	}
	
	/**
	 * Linear search that returns the first vehicle with the given id, or null when none matches or
	 * the list is empty.
	 */
	private Vehicle selectVehicleFromListById(List<Vehicle> vehicles, int id) {
		Vehicle result = null;
		for (Vehicle vehicle : vehicles) {
			if (vehicle.getId() == id) {
				result = vehicle;
				break;
			}
		}
		return result;
	}

	/**
	 * Each case creates its fragment on first use, records the index on the vehicle's navigation
	 * state so the choice is kept per vehicle, loads the fragment and checks its radio button. An
	 * index outside 0 to 5 matches no case, so nothing loads and mCurrentTabIndex keeps its value.
	 */
	private void setSelectedTabByIndex(int index, Vehicle selectedVehicle) {
		boolean setFragment = false;
		switch (index) {
		case 0:
			if (profileFragment == null) {
				profileFragment = new VehicleProfileFragment();
			}
			if (selectedVehicle != null) {
				selectedVehicle.getNavigationState().setSelectedProfileTabIndex(index);
			}
			setFragment = true;
			loadFragment(profileFragment);
			// Keeps the radio row in step when the change came from a broadcast or update() rather
			// than a tap.
			checkRadioIfNeeded(profileButton);
			break;
		case 1:
			if (diagnosticsFragment == null) {
				diagnosticsFragment = new DiagnosticsShellFragment();
			}
			if (selectedVehicle != null) {
				selectedVehicle.getNavigationState().setSelectedProfileTabIndex(index);
			}
			setFragment = true;
			loadFragment(diagnosticsFragment);
			checkRadioIfNeeded(diagnosticsButton);
			break;
		case 2:
			if (serviceFragment == null) {
				serviceFragment = new ServiceFragment();
			}
			if (selectedVehicle != null) {
				selectedVehicle.getNavigationState().setSelectedProfileTabIndex(index);
			}
			setFragment = true;
			loadFragment(serviceFragment);
			checkRadioIfNeeded(serviceButton);
			break;
		case 3:
			if (activityLogFragment == null) {
				activityLogFragment = new ActivityLogFragment();
			}
			if (selectedVehicle != null) {
				selectedVehicle.getNavigationState().setSelectedProfileTabIndex(index);
			}
			setFragment = true;
			loadFragment(activityLogFragment);
			checkRadioIfNeeded(activityButton);
			break;
		case 4:
			if (marketFragment == null) {
				marketFragment = new MarketFragment();
			}
			if (selectedVehicle != null) {
				selectedVehicle.getNavigationState().setSelectedProfileTabIndex(index);
			}
			setFragment = true;
			loadFragment(marketFragment);
			checkRadioIfNeeded(martButton);
			break;
		case 5:
			if (firestoneFragment == null) {
				firestoneFragment = new FirestoneWebFragment();
			}
			if (selectedVehicle != null) {
				selectedVehicle.getNavigationState().setSelectedProfileTabIndex(index);
			}
			setFragment = true;
			loadFragment(firestoneFragment);
			checkRadioIfNeeded(firestoneButton);
			break;
		}
		if (setFragment) {
			mCurrentTabIndex = index;
		}
	}
	
	/**
	 * setChecked is skipped when the button is already checked.
	 */
	private void checkRadioIfNeeded(RadioButton button) {
		if (!button.isChecked()) {
			button.setChecked(true);
		}
	}

	/*
	 * If the visible fragment responds true to this listener, then it
	 * is taking responsibility for handling the back button.
	 */
	public boolean onBackPressed() {
		// false when no visible child handles back, which leaves it to the caller.
		boolean result = false;
		if (mBackPressedListener != null) {
			result = mBackPressedListener.onBackPressed();
		}
		return result;
	}

	/**
	 * Compares the identification manager's active vehicle with the given id: a match shows the
	 * connected drawable on the profile tab and may start an upgrade, and anything else, including
	 * no active vehicle, shows the not-connected drawable.
	 */
	private void applySelectedVehicleConnectedState(int vehicleId) {
		Resources resources = this.getResources();

		Vehicle connectedVehicle = vehicleIdentificationManager.getActiveIdentifiedVehicle();
		if (connectedVehicle != null && connectedVehicle.getId() == vehicleId) {
			//Add the connected state to the "Profile" Tab Button.
			profileButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					resources.getDrawable(R.drawable.selector_vehicle_connected_tab));

			//Get the selected vehicle and check if we're already upgrading it.
			Vehicle selectedVehicle = mData.getSelectedVehicle();
			// Starts an upgrade only when the selected vehicle is the connected one, requires an
			// upgrade, and neither the domain, an identification task nor an earlier upgrade is
			// running. Example: while mUpgradingVehicleId is 7, no new upgrade starts until
			// update() resets it to -1.
			if (selectedVehicle.getId() == vehicleId 
					&& selectedVehicle.getIsUpgradeRequired()
					&& !mDomain.getIsExecuting() 
					&& !vehicleIdentificationManager.getIsRunningVehicleIdTask()
					&& mUpgradingVehicleId == -1) {
				String message = this.getResources().getString(R.string.SID_FORMAT_VEHICLE_IS_UPGRADING);
				((UScanActivityBase)this.getActivity()).openProgressDialog(String.format(message, selectedVehicle.getNickName()));
				// Recorded before the process starts, so later calls from update() or
				// identification callbacks see an upgrade in progress.
				mUpgradingVehicleId = selectedVehicle.getId();
				// update() closes the progress dialog opened above once the vehicle is missing
				// from the list or no longer requires an upgrade.
				ActivityLogManager.getManager(this.getActivity()).startProcess(
						"DISCOVERMODULES", 
						selectedVehicle, 
						"UPGRADE VEHICLE", 
						null);
			}

		} else {
			//Remove the connected state from the "Profile" Tab Button.
			profileButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					resources.getDrawable(R.drawable.selector_vehicle_not_connected_tab));
		}
	}
	
	/**
	 * The launcher is built once and kept until onDestroy; the host activity must be a
	 * UScanActivityBase or this throws.
	 */
	private void showRemoveDialog() {
		if (mRemoveVehicleLauncher == null) {
			FragmentActivity activity = this.getActivity();
			if (activity instanceof UScanActivityBase) {
				mRemoveVehicleLauncher = new RemoveVehicleLauncher((UScanActivityBase)activity);
			} else {
				throw new IllegalStateException("A RemoveVehicleLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
			}
		}
		// Reads the selected vehicle from mData, so callers reach this only once mData is set.
		mRemoveVehicleLauncher.launchRemoveVehicleDialog(mData.getSelectedVehicle().getNickName(), this, REMOVE_VEHICLE_DIALOG_TAG);
	}

	/**
	 * Opens the progress dialog and sets mIsRemovingVehicle before asking the domain to remove, so
	 * the next update() closes that dialog.
	 */
	private void onRemoveSelectedVehicle() {
		VehicleProfileDataDomain domain = (VehicleProfileDataDomain) DomainDataManager
				.getDomainDataManager(this.getActivity()).getDataDomain(this.getDataDomainKey());
		Vehicle selectedVehicle = mData.getSelectedVehicle();
		UScanActivityBase parentActivity = (UScanActivityBase)getActivity();
		parentActivity.openProgressDialog();
		mIsRemovingVehicle = true;
		domain.removeVehicle(selectedVehicle);
	}

	/**
	 * Dialog callback; removes whichever vehicle is selected in mData at that moment.
	 */
	public void onRemoveClicked() {
		onRemoveSelectedVehicle();
	}

	//
	// 	RadioButton On Click Listener
	//
	private class NavigationRadioOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// The Integer tag was set on each radio button in onCreateView.
			Integer index = (Integer)view.getTag();
			if (mData != null) {
				setSelectedTabByIndex(index.intValue(), mData.getSelectedVehicle());
			} else {
				setSelectedTabByIndex(index.intValue(), null);
			}
		}
	}

	//
	// 	Modal Touch Blocker Listener
	//
	private class ModalTouchBlockerOnTouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			boolean result = true;
			switch (event.getAction()) {
			// Consumes only the down event, requesting screen 1; any other action returns false
			// and is left unconsumed.
			case MotionEvent.ACTION_DOWN:
				broadcastSetScreenIntent(1);
				break;
			default:
				result = false;
				break;
			}
			return result;
		}
	}
	
	//
	// 	Sharing On Click Listener
	//
	private class SharingOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Shares the whole tab host view together with a localized title string.
			UScanActivityBase activity = (UScanActivityBase)getActivity();
			String helpMessage = activity.getResources().getString(R.string.SID_TITLE_SHARE_USCAN);
			SharingManager manager = SharingManager.getManager(activity);
			manager.shareView(activity, mainView, helpMessage);
		}
	}

	//
	// 	Navigation Click Listener
	//
	private class NavigationVehicleProfileOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// The flag is set before the broadcast so the blocker appears once the resulting
			// scroll animation ends; settings requests screen 0 and garage screen 2.
			showBlockerAfterAnimationCompletes = true;
			switch (view.getId()) {
			case R.id.vehicle_profile_button_settings:
				broadcastSetScreenIntent(0);
				break;
			case R.id.vehicle_profile_button_garage:
				broadcastSetScreenIntent(2);
				break;
			}
		}
	}

	//
	// 	Vehicle Identification
	//
	private class VehicleTabHostIdentificationDelegate implements VehicleIdentificationManagerDelegate {
		/**
		 * No action is taken when identification starts.
		 */
		public void vehicleIdInitiated() {
		}

		/**
		 * Only a non-null connected vehicle triggers a refresh; otherwise the icon is left as it
		 * is.
		 */
		public void vehicleIdComplete(Vehicle connectedVehicle, List<Vehicle> availableVehicles) {
			if (connectedVehicle != null) {
				if (mData != null) {
					applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
				}
			}
		}

		public void vehicleDisconnected(boolean result) {
			// Skipped during a removal; the next update() applies the connected state again when
			// vehicles remain.
			if (!mIsRemovingVehicle && mData != null) {
				Vehicle selectedVehicle = mData.getSelectedVehicle();
				if (selectedVehicle != null) {
					applySelectedVehicleConnectedState(selectedVehicle.getId());
				}
			}
		}
	}

	//
	// 	Vehicle Profile BroadcastReceiver
	//
	private class VehicleProfileTabHostFragmentBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Vehicle requests are ignored until the first update() supplies mData.
			if (mData != null 
					&& (action.equals("CHANGE_VEHICLE")
						|| action.equals("REMOVE_SELECTED_VEHICLE"))) {
				// Both vehicle actions read the same extra, which is -1 when absent.
				int vehicleId = intent.getIntExtra("CHANGE_VEHICLE_KEY", -1);
				Vehicle selectedVehicle;
				if (vehicleId != -1) {
					// A different id is passed to the domain as the new selection or as the
					// vehicle to delete; the id that is already selected is handled here directly.
					if (mData.getSelectedVehicle().getId() != vehicleId) {
						selectedVehicle = selectVehicleFromListById(mData.getAvailableVehicles(), vehicleId);
						VehicleProfileDataDomain domain = (VehicleProfileDataDomain) DomainDataManager
								.getDomainDataManager(context).getDataDomain(VehicleProfileTabHostFragment.this.getDataDomainKey());
						if (action.equals("CHANGE_VEHICLE")) {
							domain.setSelected(selectedVehicle);
						} else {
							//Remove vehicle
							domain.setSelectedForDeletion(selectedVehicle);
						}
					} else {
						if (action.equals("CHANGE_VEHICLE")) {
							//The requested vehicle is already selected; just refresh its connected state.
							applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
						} else {
							// A removal request for the vehicle already selected opens the
							// confirmation dialog at once.
							showRemoveDialog();
						}
					}
				} else {
					// With no id, only the connected icon is refreshed.
					applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
				}
			} else if (action.equals("CHANGE_TAB") && mData != null) {
				// The index, 0 when the extra is absent, is stored on the vehicle first and then
				// read back to load the tab; an index outside 0 to 5 loads nothing.
				mData.getSelectedVehicle().getNavigationState().setSelectedProfileTabIndex(
						intent.getIntExtra("CHANGE_TAB_KEY", 0));
				setSelectedTabByIndex(mData.getSelectedVehicle().getNavigationState().getSelectedProfileTabIndex(), mData.getSelectedVehicle());
			}
		}
	}

	/**
	* Applies the latest vehicle profile data: finishes a pending removal or upgrade,
	* syncs the selected tab and the connected state of the selected vehicle, and
	* leaves the profile when no vehicles are available.
	*/
	public void update(KeyedDataDomain<?> domain) {
		Log.i("UScan", "Updating tab host state");
		VehicleProfileDataDomain vehicleProfileDomain = (VehicleProfileDataDomain)domain;
		// Stored first, since the methods called below read mData.
		mData = vehicleProfileDomain.getData();
		
		// Any update after a removal request closes its progress dialog, whatever the result.
		if (mIsRemovingVehicle) {
			mIsRemovingVehicle = false;
			UScanActivityBase parentActivity = (UScanActivityBase)getActivity();
			parentActivity.closeAndResetProgressDialog();
		}

		// A successful load with at least one vehicle refreshes the screen; a failed load or an
		// empty list stores -1 as the last vehicle id and broadcasts EXIT_PROFILE instead.
		if (vehicleProfileDomain.getResultState() && mData.getAvailableVehicles().size() > 0) {
			//If there is an upgrade in progress, then check if the vehicle ID requires an upgrade.
			if (mUpgradingVehicleId != -1) {
				// finished ends up true when the vehicle still requires an upgrade. Example:
				// upgrading id 7 with vehicle 7 no longer requiring one, or absent from the list,
				// resets the id to -1 and closes the dialog.
				boolean finished = true;
				Vehicle selectedVehicle = null;
				List<Vehicle> vehicles = mData.getAvailableVehicles();

				//Enumerate the list of vehicles. If the vehicle in progress is NOT upgrading, then it has completed the upgrade.
				for (Vehicle vehicle : vehicles) {
					if (mUpgradingVehicleId == vehicle.getId()) {
						selectedVehicle = vehicle;
						finished = vehicle.getIsUpgradeRequired();
						break;
					}
				}
				if (selectedVehicle == null || !finished) {
					mUpgradingVehicleId = -1;
					UScanActivityBase parentActivity = (UScanActivityBase)getActivity();
					parentActivity.closeAndResetProgressDialog();
				}
			}
		
			if (mIdProvider != null) {
				mIdProvider.safePromptForVehicleIdentification();
			}
			
			Vehicle selectedVehicle = mData.getSelectedVehicle();
			int index = selectedVehicle.getNavigationState().getSelectedProfileTabIndex();
			// Reloads only when the saved tab differs, for example after switching to a vehicle
			// whose saved tab is 3 while tab 0 is showing.
			if (index != mCurrentTabIndex) {
				setSelectedTabByIndex(index, selectedVehicle); 
			}
			
			// The data flags when the user should confirm deleting the selected vehicle.
			if (mData.getPromptUserForDelete()) {
				showRemoveDialog();
			}

			applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
		} else {
			preferencesStore.setLastVehicleId(-1);
			Intent intent = new Intent("EXIT_PROFILE");
			// Sent with the same permission the receiver in onCreate requires.
			getActivity().sendBroadcast(intent, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION);
		}
	}
	
	/**
	 * A null prompter turns off the identification prompt in update().
	 */
	public void setVehicleIdentificationCheckUIProvider(VehicleIdentificationPrompter idProvider) {
		mIdProvider = idProvider;
	}
	
	public interface VehicleIdentificationPrompter {
		void safePromptForVehicleIdentification();
	}
	
	/**
	 * Key used to look up the domain in onCreate, onRemoveSelectedVehicle and the broadcast
	 * receiver.
	 */
	@Override
	public String getDataDomainKey() {
		return "VehicleProfileDataDomain";
	}
}
