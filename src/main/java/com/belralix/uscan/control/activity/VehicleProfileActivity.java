/*
 * Hosts three fragment panels (settings, a tab host and a garage) stacked in a
 * SlidingCoverStackLayout, and switches among them when a CHANGE_SCREEN broadcast arrives. Screen
 * 1, the tab host, is home. Back presses there go to the registered listeners first, and from any
 * other screen they return home. The navigation receiver and the vehicle-identification delegate
 * are registered in onStart and removed in onStop. Each completed identification or finished
 * rebrand runs a guarded prompt check, which may open vehicle disambiguation, an add-vehicle
 * prompt or a select-active-vehicle dialog. Editing a vehicle flips the layout out, launches the
 * wizard, and flips it back in unless the wizard was cancelled.
 */
package com.belralix.uscan.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.control.fragment.SettingsFragment;
import com.belralix.uscan.control.fragment.VehicleGarageFragment;
import com.belralix.uscan.control.fragment.VehicleProfileTabHostFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.interfaces.ActivityWithCustomTransition;
import com.belralix.uscan.control.interfaces.OnBackPressedListener;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.view.SlidingCoverStackLayout;
import com.belralix.uscan.view.animation.AnimationFactory;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.b_2;
import net.hockeyapp.android.m;

public class VehicleProfileActivity extends ProductPurchaseActivityBase implements VehicleProfileTabHostFragment.VehicleIdentificationPrompter,
        ActivityWithCustomTransition<Integer> {

	/**
	 * Request codes that wasActivityResultHandled uses to tell an edit-wizard result from a
	 * disambiguation result, so the two must stay distinct.
	 */
	private final int ACTIVITY_EDIT_VEHICLE_RESULT_CODE = 5;
        private final int ACTIVITY_DISAMBIGUATE_VEHICLE_RESULT_CODE = 6;
        
	private Animation mCardFlipInAnimation;
	private Animation mCardFlipOutAnimation;
	private Animation.AnimationListener mTransitionListener;
	/**
	 * Consulted in insertion order by onBackPressed, and only on screen 1; the tab host is the
	 * only listener added.
	 */
	private ArrayList<OnBackPressedListener> mBackPressedListeners;
        private VehicleProfileDataDomain mVehicleDomain;
	private SlidingCoverStackLayout fragmentStackLayout; 
        
	private VehicleProfileNavigationBroadcastReceiver navReceiver;
	private SelectActiveVehicleDialogListener selectActiveVehicleListener;
	private ViewPagerSlidingCoverAnimationListener slideListener;
	private SharedPreferencesStore preferencesStore;
	private VehicleIdentificationManager vehicleIdentificationManager;
	private ProfileVehicleIdentificationDelegate vehicleIdentificationDelegate;
        
        private VehicleGarageFragment garageFragment;
        private SettingsFragment settingsFragment;
	private VehicleProfileTabHostFragment tabHostFragment;
	/**
	 * Logical screen number: 0 settings, 1 tab host, 2 garage; setScreen never stores 3, 4 or 5
	 * here and records the tab host (1) instead.
	 */
	private int currentScreen;
	/**
	 * Child positions inside fragmentStackLayout, looked up once in onCreate; indexOfChild gives
	 * -1 for a view that is not a direct child.
	 */
	private int garageIndex;
	private int settingsIndex;
	private int tabHostIndex;
	/**
	 * Read from the launch intent in onCreate and cleared by the first onResume, so the dialog is
	 * not shown again on later resumes of the same instance.
	 */
	private boolean showInitialAlert;
        /**
         * One-shot flag: it suppresses only the next disambiguation prompt and is cleared by
         * checkForVehicleIdentificationPrompt when used.
         */
        private boolean blockNextIdentifyVehiclePrompt;
        
        @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skip setup if the activity is already finishing.
		if (!isFinishing()) {
                    
                    checkForUpdates();
                    
		    setContentView(R.layout.activity_vehicle_profile);
					
		    // The number is only an initial capacity and does not limit the list.
		    mBackPressedListeners = new ArrayList<OnBackPressedListener>(5);

		    // Navigation receiver, registered in onStart().
		    navReceiver = new VehicleProfileNavigationBroadcastReceiver();

		    FragmentManager fragmentManager = this.getSupportFragmentManager();
		    // The fragments are declared in the layout and found by id, so they exist once
		    // setContentView has run.
		    tabHostFragment = (VehicleProfileTabHostFragment) fragmentManager.findFragmentById(R.id.activity_vehicle_profile_fragment_tab_host);
		    // Lets the tab host call back into safePromptForVehicleIdentification through the
		    // prompter interface.
		    tabHostFragment.setVehicleIdentificationCheckUIProvider(this);

		    settingsFragment = (SettingsFragment) fragmentManager.findFragmentById(R.id.activity_vehicle_profile_fragment_settings);
                    garageFragment = (VehicleGarageFragment) fragmentManager.findFragmentById(R.id.activity_vehicle_profile_fragment_garage);
		    fragmentStackLayout = (SlidingCoverStackLayout) findViewById(R.id.activity_vehicle_profile_stack_layout);

		    tabHostIndex = fragmentStackLayout.indexOfChild(tabHostFragment.getView());
		    settingsIndex = fragmentStackLayout.indexOfChild(settingsFragment.getView());
                    garageIndex = fragmentStackLayout.indexOfChild(garageFragment.getView());

		    // The start-up selection passes false, while setScreen passes true on every later
		    // switch.
		    fragmentStackLayout.setSelectedChildIndex(tabHostIndex, false);

		    // Kept in step with the tab-host selection just made, so a later setScreen(1) is a
		    // no-op.
		    currentScreen = 1;

		    slideListener = new ViewPagerSlidingCoverAnimationListener();
		    fragmentStackLayout.setSlidingCoverListener(slideListener);
		    // Must run before checkIntentForAnimationRequest, which attaches mCardFlipInAnimation;
		    // otherwise that field would still be null.
		    createCardFlipAnimation();

		    checkIntentForAnimationRequest();

		    preferencesStore = SharedPreferencesStore.getStore(this);
		    vehicleIdentificationManager = VehicleIdentificationManager.getManager(this);
		    vehicleIdentificationDelegate = new ProfileVehicleIdentificationDelegate();
                    DomainDataManager manager = DomainDataManager.getDomainDataManager(this);
                    // The domain is found by its string key; safePromptForVehicleIdentification
                    // polls its executing state.
                    mVehicleDomain = (VehicleProfileDataDomain) manager.getDataDomain("VehicleProfileDataDomain");
		    //register tabHost as an onBackPressedListener
		    mBackPressedListeners.add(tabHostFragment);

		    // Only the extra's presence is recorded here, and onResume reads its text.
		    showInitialAlert = getIntent().hasExtra("WHATS_NEW_KEY");
		}// End check for finishing state.
	}// End onCreate.

        @Override
	public void onStart() {
		super.onStart();

		String[] broadcastKeys = {"CHANGE_SCREEN", "EXIT_PROFILE"};

                IntentFilter filter = new IntentFilter();
		for (String key : broadcastKeys) {
			filter.addAction(key);
		}
                
		// Only senders that hold the navigation permission can reach this receiver. The null
		// handler makes onReceive run on the main thread, where setScreen touches views.
		registerReceiver(navReceiver, filter, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION, null);

		DiagnosticsNavigationEvent.registerReceiver(this);

		// Paired with removeDelegate in onStop, so identification callbacks arrive only between
		// onStart and onStop.
		vehicleIdentificationManager.addDelegate(vehicleIdentificationDelegate);
	}// End onStart().

        @Override
	public void onResume() {
		super.onResume();

		if(showInitialAlert) {
			// The flag is cleared before the dialog is shown, so a second resume does not show it
			// again.
			showInitialAlert = false;
			Intent intent = this.getIntent();
			if(intent.hasExtra("WHATS_NEW_KEY")) {
				showSingleButtonDialog(intent.getStringExtra("WHATS_NEW_KEY"), "WHATS_NEW_KEY", null);
			}
		}
	}// End onResume().

        @Override
	public void onPause() {
		super.onPause();
	}// End onPause().

        @Override
	public void onStop() {
		super.onStop();
		// Mirrors the three registrations in onStart in the same grouping.
		unregisterReceiver(navReceiver);
		DiagnosticsNavigationEvent.unRegisterReceiver(this);
		vehicleIdentificationManager.removeDelegate(vehicleIdentificationDelegate);
	}// End onStop().

        @Override
	protected void onDestroy() {
		// The field is null when onCreate skipped setup because the activity was finishing.
		// Clearing the listener stops the layout from holding and calling this inner-class
		// listener after destroy.
		if (fragmentStackLayout != null) {
			fragmentStackLayout.setSlidingCoverListener(null);
		}
		super.onDestroy();
	}// End onDestroy()

        @Override
	public void onBackPressed() {
		// On screen 2, Back calls setScreen(1), which slides to the tab host. On screen 1, the
		// listeners are asked and the default behaviour runs only if none handles it.
		if (currentScreen == 1) {
			boolean backHandled = false;
			for (OnBackPressedListener listener : mBackPressedListeners) {
				// The first listener that returns true stops the loop, so later listeners are not
				// asked.
				backHandled = listener.onBackPressed();

				if (backHandled) {
					break;
				}
			}

			if (!backHandled) {
				super.onBackPressed();
			}
		} else {
			setScreen(1);
		}
	}// End onBackPressed()

        @Override
	protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent data) {
		// The base class gets the first chance. This returns true if either the base class or one
		// of the two codes here handled the result, and false for any other request code.
		if(!super.wasActivityResultHandled(requestCode, resultCode, data)) {
			if(requestCode == ACTIVITY_EDIT_VEHICLE_RESULT_CODE) {
				if (fragmentStackLayout != null) {
					fragmentStackLayout.clearAnimation();
				}

				// Flip the profile back in unless the edit was cancelled.
				if (resultCode != RESULT_CANCELED) {
					// Suppresses the window transition so that only the card flip is seen.
					overridePendingTransition(0, 0);
					fragmentStackLayout.startAnimation(mCardFlipInAnimation);
				}
			} else if (requestCode == ACTIVITY_DISAMBIGUATE_VEHICLE_RESULT_CODE) {
                            // If disambiguation returned without an active identified vehicle, the
                            // next disambiguation prompt is skipped rather than reopening
                            // SelectVehicleActivity at once.
                            if(vehicleIdentificationManager.getActiveIdentifiedVehicle() == null) {
                                blockNextIdentifyVehiclePrompt = true;
                            }
                        } else {
				return false;
			}
		}

		return true;
	}
        
        @Override
	public void transitionOut(Integer transitionType) {
		// -1 means no vehicle has been stored, and then no animation starts.
		int selectedVehicleId = SharedPreferencesStore.getStore(this).getLastVehicleId();

		if (selectedVehicleId != -1) {
			if (transitionType.intValue() == 4) {
				mTransitionListener = new EditProfileTransitionAnimationListener(fragmentStackLayout, selectedVehicleId);
			} else {
				// Only the edit has a flip-out, whose wizard result flips the profile back in.
				return;
			}

			// When the flip-out ends, the listener launches the wizard; the request code routes
			// the result back to the flip-in branch of wasActivityResultHandled.
			mCardFlipOutAnimation.setAnimationListener(mTransitionListener);
			fragmentStackLayout.startAnimation(mCardFlipOutAnimation);
		}
	}// End transitionOut()

        private void checkForCrashes() {
            b_2.a(this, "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
            m.a(this, "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkIntentForAnimationRequest() {
		Intent intent = getIntent();
		if (intent != null) {
			// Integer.MIN_VALUE serves as the absent marker, so any supplied value triggers the
			// flip-in, including the 0 the edit listener sends.
			int requestedTransition = intent.getIntExtra("REQUEST_TRANSITION", Integer.MIN_VALUE);

			if (requestedTransition != Integer.MIN_VALUE) {
				// setAnimation attaches the flip without starting it at once, so it plays when the
				// layout is drawn.
				fragmentStackLayout.setAnimation(mCardFlipInAnimation);
				overridePendingTransition(0, 0);
			}
		}
	}// End checkIntentForAnimationRequest()

	/**
	 * Create animation objects to save time later on in the flipping methods.
	 */
	private void createCardFlipAnimation() {
		mCardFlipInAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.FlipIn);
		mCardFlipOutAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.FlipOut);
		// fillAfter keeps the layout in its flipped-out pose while the wizard is open, instead of
		// snapping back.
		mCardFlipOutAnimation.setFillAfter(true);
	}// End createCardFlipAnimation()

	/**
	 * Animate the transition between panels.
	 * 
	 * @param nextScreen
	 *            Index of screen to transition to.
	 */
	private void setScreen(int nextScreen) {
		// Selecting the current screen again changes nothing, including the transition broadcasts
		// the slide would send.
		if (nextScreen == currentScreen) {
			return;
		}

		if (nextScreen == 0) {
			fragmentStackLayout.setSelectedChildIndex(settingsIndex, true);
		} else if (nextScreen == 1) {
			fragmentStackLayout.setSelectedChildIndex(tabHostIndex, true);
        } else if (nextScreen == 2) {
            fragmentStackLayout.setSelectedChildIndex(garageIndex, true);
		} else if (nextScreen == 3) {
			// Value 3 opens the add-vehicle dialog and keeps the tab host in front.
			openAddVehicleDialog();
			fragmentStackLayout.setSelectedChildIndex(tabHostIndex, true);
			// The tab host stays the current screen.
			nextScreen = 1;
		} else if (nextScreen == 5) {
			transitionOut(5);
			nextScreen = 1;
		} else if (nextScreen == 4) {
			transitionOut(4);
			nextScreen = 1;
		}

		// An unlisted value such as 6 selects no child but still becomes currentScreen; a later
		// Back then calls setScreen(1) and selects the tab host again.
		currentScreen = nextScreen;
	}// End setScreen()

	private void broadcastTransitionStateIntent(boolean beginning) {
		String transitionKey = "END_SCREEN_TRANSITION";
		if (beginning) {
			transitionKey = "BEGIN_SCREEN_TRANSITION";
		}

		Intent i = new Intent(transitionKey);
		// Sent under the same permission, so only receivers that hold it get these begin and end
		// signals.
		sendBroadcast(i, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION);
	}// End broadcastTransitionStateIntent()

	/**
	 * Returns true whenever a rebrand is needed, even if one is already active, so the vehicle
	 * prompts wait until endRebrand reruns the check.
	 */
	private boolean checkForRebrandingNeeded() {
		boolean rebrandNeeded = false;
		if (logManager.isRebrandNeeded()) {
			rebrandNeeded = true;
			if (!logManager.isRebrandActive()) {
				attemptRebrand();
			}
		}

		return rebrandNeeded;
	}// End checkForRebrandingNeeded()

        @Override
	protected void endRebrand() {
		super.endRebrand();
		// Once the base class ends the rebrand, the prompt check runs again and can now reach the
		// vehicle prompts.
		safePromptForVehicleIdentification();
	}// End endRebrand()

        /**
         * Relays the layout's slide start and end as BEGIN_SCREEN_TRANSITION and
         * END_SCREEN_TRANSITION broadcasts.
         */
        private class ViewPagerSlidingCoverAnimationListener implements SlidingCoverStackLayout.OnSlidingCoverAnimationListener {
            @Override
            public void beginSlide() {
                broadcastTransitionStateIntent(true);
            }

            @Override
            public void endSlide() {
                broadcastTransitionStateIntent(false);
            }
	}// End ViewPagerSlidingCoverAnimationListener

        /**
         * Captures the layout, used for its context, and the vehicle id read when transitionOut
         * ran, so the wizard edits that vehicle.
         */
        private class EditProfileTransitionAnimationListener implements Animation.AnimationListener {
            private View mView;
            private int mVehicleId;

            public EditProfileTransitionAnimationListener(View view, int vehicleId) {
                    mView = view;
                    mVehicleId = vehicleId;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                    launchVehicleWizardActivity();
            }// End onAnimationEnd()

            @Override
            public void onAnimationRepeat(Animation animation) {
            }// End onAnimationRepeat()

            @Override
            public void onAnimationStart(Animation animation) {
            }// End onAnimationStart()

            private void launchVehicleWizardActivity() {
                Intent intent = new Intent(mView.getContext(), VehicleWizardActivity.class);
                intent.putExtra("ADD_VEHICLE_MODE", 8);
                intent.putExtra("VID", mVehicleId);
                intent.putExtra("REQUEST_TRANSITION", 0);
                startActivityForResult(intent, ACTIVITY_EDIT_VEHICLE_RESULT_CODE);
            }// End launchVehicleWizardActivity()
        }// End EditProfileTransitionAnimationListener

        private class VehicleProfileNavigationBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("CHANGE_SCREEN")) {
                    // A missing extra defaults to 1, which returns to the tab host or does nothing
                    // if the tab host is already current.
                    int screen = intent.getIntExtra("CHANGE_SCREEN_KEY", 1);
                    setScreen(screen);
                } else if (action.equals("EXIT_PROFILE")) {
                    // EXIT_PROFILE starts LandingPageActivity and finishes this activity.
                    Intent refresh = new Intent(context, LandingPageActivity.class);
                    startActivity(refresh);
                    finish();
                }
            }
        }// End VehicleProfileNavigationBroadcastReceiver

        private class ProfileVehicleIdentificationDelegate implements VehicleIdentificationManagerDelegate {

            @Override
            public void vehicleIdInitiated() {
            }// End vehicleIdInitiated()

            @Override
            public void vehicleDisconnected(boolean hasDTCs) {
            }// End vehicleDisconnected()

            @Override
            public void vehicleIdComplete(Vehicle vehicle, List<Vehicle> similarVehicles) {
                // Of the three callbacks, only completion does anything; it reruns the guarded
                // prompt check.
                Log.i("UScan", "Vehicle Profile: Vehicle Id Completed");
                safePromptForVehicleIdentification();
            }// End vehicleIdComplete()
        }// End ProfileVehicleIdentificationDelegate

    @Override
    public void safePromptForVehicleIdentification() {
        // While the domain or an identification task is running, nothing is prompted; the check
        // reruns on the next completion, on endRebrand, or when the tab host calls it.
        if (!mVehicleDomain.getIsExecuting() && !vehicleIdentificationManager.getIsRunningVehicleIdTask()) {
            Log.d("UScan", "Running Vehicle Profile Prompt Check");
            
            //rebranding should occur before any vehicle ID prompts
            if(!checkForRebrandingNeeded()) {
                checkForVehicleIdentificationPrompt();
            }
        }
    }// End safePromptForVehicleIdentification()

    private void checkForVehicleIdentificationPrompt() {
        // userPromptOpen is inherited state that blocks stacking prompts. Ambiguous data takes
        // priority over unidentified data, which takes priority over the active-selection request.
        if(!userPromptOpen) {
            if(vehicleIdentificationManager.hasAmbiguousVehicleDataBlock()) {
                if(blockNextIdentifyVehiclePrompt) {
                    blockNextIdentifyVehiclePrompt = false;
                } else {
                    promptUserToDisambiguateIdentifiedVehicle(vehicleIdentificationManager.getActiveAmbiguousVehicles());
                }
            } else if(vehicleIdentificationManager.hasUnidentifiedVehicleDataBlock()) {
                // The user has never scanned this car before...prompt the user for the details
                promptUserToAddIdentifiedVehicle();
            } else if(vehicleIdentificationManager.hasActiveVehicleThatRequestsSelection()) {
                // When the stored last vehicle already matches the active one, the request is only
                // marked as prompted and no dialog appears.
                if(preferencesStore.getLastVehicleId() != vehicleIdentificationManager.getActiveIdentifiedVehicle().getId()) {
                    promptUserToSelectActiveVehicle();
                } else {
                    vehicleIdentificationManager.promptedActiveVehicleSelection();
                }
            }
        }
    }

    private void promptUserToDisambiguateIdentifiedVehicle(List<Vehicle> similarVehicles) {
        Intent intent = new Intent(this, SelectVehicleActivity.class);
        // The result returns through wasActivityResultHandled with the disambiguation code.
        startActivityForResult(intent, ACTIVITY_DISAMBIGUATE_VEHICLE_RESULT_CODE);
    }// End promptUserToDisambiguateIdentifiedVehicle()

    private void promptUserToSelectActiveVehicle() {
        prepareDialogStateForUserPrompt();

        // The request is marked as prompted before the dialog shows, so a repeat check while the
        // dialog is open does not ask again.
        vehicleIdentificationManager.promptedActiveVehicleSelection();
        // The listener is created on first use and then reused for later dialogs.
        if(selectActiveVehicleListener == null) {
            selectActiveVehicleListener = new SelectActiveVehicleDialogListener();
        }

        showAcceptDeclineDialog(R.string.SID_MSG_SELECT_VEHICLE, null, selectActiveVehicleListener);
    }// End promptUserToSelectActiveVehicle()

    private class SelectActiveVehicleDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {
        @Override
        public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean accept) {
            // Both dismissal and cancel clear the flag, so later checks can prompt again.
            userPromptOpen = false;
            if(accept) {
                // On accept, the active vehicle's id is broadcast as the vehicle to set.
                int activeVehicleId = vehicleIdentificationManager.getActiveIdentifiedVehicle().getId();
                VehicleProfileNavigationEvent.broadcastSetVehicleIntent(VehicleProfileActivity.this, activeVehicleId);
            }
        }// End acceptDeclineDialogDismissed()

        @Override
        public void cancel() {
            userPromptOpen = false;
        }
    }// End SelectActiveVehicleDialogListener
}// End VehicleProfileActivity.java
