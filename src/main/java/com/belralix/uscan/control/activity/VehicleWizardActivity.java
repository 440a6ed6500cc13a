package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.svdb.SelectionMethod;
import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.scan.RemoveVehicleLauncher;
import com.belralix.uscan.control.activity.wizard.AdditionalWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.ConfirmWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.EditWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.EngineWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.MakeWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.ModelWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.VinWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.WizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.YearWizardPageTemplate;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.dialog.RemoveVehicleDialogFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.interfaces.ActivityWithCustomTransition;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.model.VehicleSelectionQueryDetails;
import com.belralix.uscan.view.animation.AnimationFactory;

import java.util.ArrayList;

/**
 * Provides the control logic and management for the wizard associated with
 * managing vehicle records in the system.
 *
 * The controller logic is based upon responding to selections from the various
 * segments of the wizard. Each segment of the wizard maps to a particular page,
 * defined by a WizardPageTemplate. The controller creates the WizardPageFragment
 * objects based upon the current wizard page template.
 *
 * The wizard is primarily driven by the VehicleSelectionQuery object assigned
 * to each wizard activity instance. Among other items, this object details page
 * count, page type, and the user's selection history through the wizard. Upon
 * launch, this object is read and used to display the current wizard page.
 */
public class VehicleWizardActivity extends UScanActivityBase implements Animation.AnimationListener,
                       RemoveVehicleDialogFragment.RemoveVehicleDialogListener,
                       WizardPageListener, ActivityWithCustomTransition<Void>, DomainDataManagerDelegate {
    
    /**
     * The key used to read the launching mode from the intent.
     */
    public static final String MODE_INTENT_KEY = "ADD_VEHICLE_MODE";

    /**
     * The key used to read the UScan database's vehicle id from the intent.
     */
    public static final String EXTRA_VEHICLE_ID = "VID";

    /**
     * The key used to read the VIN from the intent
     */
    public static final String EXTRA_VIN = "VIN";
    
    public static final String TAG_MILEAGE = "MILEAGE";

    /**
     * Launch modes are distinct powers of two, but onCreate switches on the exact value, so a
     * combined value matches no case and shows no page.
     */
    public static final int MODE_AUTO_ID = 1;

    public static final int MODE_MANUAL = 2;
    
    public static final int MODE_VIN = 4;
    
    public static final int MODE_EDIT = 8;
    
    /** Result code which signals that the wizard canceled operation. */
    public static final int RESULT_CANCEL = RESULT_FIRST_USER;

    /** Result code which signals that the wizard completed operation and saved the result. */
    public static final int RESULT_SAVE = RESULT_FIRST_USER + 1;
    
    //Result code which signals that the selected vehicle was removed.
    public static final int RESULT_REMOVE = RESULT_FIRST_USER + 2;
    
    //Result code which signals that the wizard was left without any action being taken
    public static final int RESULT_INVALID = 0;
    /**
     * With RESULT_FIRST_USER at 1 the codes are cancel 1, save 2, remove 3 and error 4, so this
     * literal stays distinct from the others.
     */
    public static final int RESULT_ERROR = 4;
    
    // static tag for removing vehicle dialog
    private static final String REMOVE_VEHICLE_DIALOG_TAG = "REMOVE_VEHICLE_DIALOG_TAG";
    
    /** 
     * Enum which refers to the current wizard action being performed.
     */
    private enum WizardAction {
        /** The wizard is gathering data to display to the user */
        Read,
        /** The wizard is writing data representing a record delete */
        Delete,
        /** The wizard is writing data representing a record creation */
        Create,
        /** The wizard is updating the selected record */
        Update;
    }
    
    /**
     * One of the MODE_ values; MODE_MANUAL when the intent does not carry MODE_INTENT_KEY.
     */
    private int launchingMode;

    /**
     * Decides how update() treats a successful domain callback: Read enters edit mode, Create and
     * Delete finish the wizard, Update is ignored.
     */
    private WizardAction mAction;

    /** 
     * The average mileage entered by the user.
     */
    private int mAverageMileage;
    /**
     * Units as given to onAverageMileageEntered, handed on to the confirm page.
     */
    private int mAverageMileageUnits;
    
    /**
     * Holds the daily average passed to onAverageMileageEntered, not an odometer reading; 0 until
     * that callback runs.
     */
    private int mMileage;
    
    /**
     * Contains flag to determine if mileage activity has been shown already
     */
    private boolean mShownVehicleMileage;
    
    /**
     * Represents the data of the data domain linked to the wizard.
     */
    private VehicleProfileDataDomain.Data mData;
    /**
     * Contains the main content view for the wizard. Animations will 
     * cause this view's contents to exit.
     */
    private View mContentView;

    /**
     * Contains the animation for flipping in the next view/fragment in the wizard.
     */
    private Animation mCardFlipInAnimation;

    /**
     * Contains the animation flipping out the last fragment.
     */
    private Animation mCardFlipOutAnimation;

    /** 
     * Back hint handed to the next Engine or Additional page. It is cleared once
     * that page has been shown.
     */
    private String mCustomBackHint;

    /**
     * A flag which indicates whether the current wizard page has unsaved changes.
     */
    private boolean mIsDirty;
    
    /**
     * The requested custom transition, or Integer.MIN_VALUE if none was requested.
     */
    private int mCustomTransitionRequest;

    /**
     * A flag which indicates that the activity stopped listening for data updates
     * on pause and has to register again upon resumption.
     */
    private boolean mResumeDataListen;

    /**
     * The wizard page currently shown.
     */
    private WizardPageFragment mCurrentFragment;

    /**
     * VIN passed in the intent, handed to the VIN page.
     */
    private String mVin;
    
    private VehicleSelectionQueryDetails mQueryDetails;

    /**
     * Stays null when LeoInterface fails to create a query; the back and selection checks test for
     * null.
     */
    private VehicleSelectionQuery mQuery;
    
    private RemoveVehicleLauncher mRemoveVehicleLauncher;
 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity; no layout or registration is done
        // then.
        if (isFinishing()) return;
        setContentView(R.layout.activity_wizard_vehicle);
        
        mAction = WizardAction.Read;
        
        // Register for data domain updates.
        DomainDataManager manager = DomainDataManager.getDomainDataManager(this);
        manager.registerDelegate(this);
        // Registered above, so onResume must not register again until onPause has unregistered.
        mResumeDataListen = false;
        
        mCustomBackHint = "";
        mIsDirty = false;

        mContentView = findViewById(android.R.id.content); 

        Intent ai = getIntent();
        launchingMode = ai.getIntExtra(MODE_INTENT_KEY, MODE_MANUAL);

        // Integer.MIN_VALUE means no custom transition. When one is requested, flip animations
        // replace the slides and the system open transition is suppressed.
        mCustomTransitionRequest = ai.getIntExtra("REQUEST_TRANSITION", Integer.MIN_VALUE);
        if (mCustomTransitionRequest != Integer.MIN_VALUE) {
            initCustomTransitions();
            this.overridePendingTransition(0, 0);
        }

        mVin = ai.getStringExtra(EXTRA_VIN);
        
        /*
         * Depending upon which method of vehicle identification it selected,
         * start the wizard on the correct page and perform any required setup.
         */
        mQueryDetails = new VehicleSelectionQueryDetails(getResources());
        DomainDataManager ddm = DomainDataManager.getDomainDataManager(this);
        VehicleProfileDataDomain mDomain = (VehicleProfileDataDomain) ddm.getDataDomain(this.getDataDomainKey());
        switch(launchingMode) {
        
        case MODE_MANUAL: // use query with manual selected
            mData = mDomain.getData();
            initializeLeoQuery();
            if (mQuery == null) break;
            VehicleSelectionQuery.Step cs = mQuery.currentStep();
            // The first query step picks the identification method; filling it here lets nextStep
            // move straight to the first real page. Manual uses index 1, VIN and Auto both use 2.
            cs.selIndex = 1;
            cs.selValue = SelectionMethod.Manual.toString();
            processCurrentStep();
            break;
            
        case MODE_VIN: // use query with VIN selected
            mData = mDomain.getData();
            initializeLeoQuery();
            if (mQuery == null) break;
            cs = mQuery.currentStep();
            cs.selIndex = 2;
            cs.selValue = SelectionMethod.VIN.toString();
            processCurrentStep();
            break;
            
        case MODE_AUTO_ID: // use query with auto selected
            mData = mDomain.getData();
            initializeLeoQuery();
            if (mQuery == null) break;
            VehicleSelectionQuery.Step vs = mQuery.currentStep();
            vs.selIndex = 2;
            vs.selValue = SelectionMethod.Auto.toString();
            processCurrentStep();
            break;
            
        case MODE_EDIT: // Retrieve the vehicle profile from the data domain if it is available.
            Bundle extras = ai.getExtras();
            // Without a vehicle id nothing is loaded and no page is shown.
            int vid = extras.getInt(EXTRA_VEHICLE_ID, -1);
            if (vid != -1) {
                // Data already held for the same vehicle is edited at once; otherwise a refresh is
                // requested and update(), with mAction still Read, enters edit mode.
                if (mDomain.getResultState().booleanValue()) {
                    VehicleProfileDataDomain.Data data = mDomain.getData();
                    if (data.getSelectedVehicle().getId() == vid) {
                        setDataAndEdit(data);
                    } else {
                        ddm.refreshData(getDataDomainKey(), false);
                    }
                } else {
                    // DD will wake activity with an update message.
                    ddm.refreshData(getDataDomainKey(), false);
                }              
            }
            break;
        }
        
    }

    /**
     * On LeoException mQuery keeps its previous value, which is null on the first call, and the
     * wizard is finished with an error result.
     */
    private void initializeLeoQuery() {
        // Load leo interface
        try {
            mQuery = LeoInterface.getLeoInterface(this).newQuery(mQueryDetails); 
        } catch (LeoException e) {
            e.printStackTrace();
            finishWizard(RESULT_ERROR, null);
        }
    }

    /**
     * Advances the query and shows the page of the next step.
     */
    private void processCurrentStep() {

        // Any failure while advancing leaves the current page in place.
        try {
            // A false result means no further step, so no new page is loaded.
            if(mQuery.nextStep()) {
                loadStepUI();
            }
        } catch (Exception e) {
            // Errors while advancing are ignored.
        }
        
    }

    /**
     * Initializes any custom transitions that are required.
     */
    private void initCustomTransitions() {
        mCardFlipInAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.FlipIn);
        mCardFlipOutAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.FlipOut);

        mCardFlipOutAnimation.setAnimationListener(this);
        mCardFlipInAnimation.setAnimationListener(this);

        // Keeps the content hidden after the flip-out ends, until finish() takes effect.
        mCardFlipOutAnimation.setFillAfter(true);
    }

    @Override
    public void transitionOut(Void arg0) {
        mContentView.startAnimation(mCardFlipOutAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the flip-out finishes the activity; the flip-in end is ignored.
        if (mCardFlipOutAnimation == animation) {
            finish();
        }      
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {
        
    }
    
    /**
     * Loads the UI associated with the current VehicleQuery.Step.
     */
    private void loadStepUI() {
        // Check if it is complete before getting step results
        if (mQuery.isComplete()) {

            // Mileage values are those from onAverageMileageEntered, or 0 if it never ran.
            WizardPageFragment fragment = processTemplate(
            		new ConfirmWizardPageTemplate(this, mQuery, this, launchingMode, mMileage, mAverageMileage,
            				mAverageMileageUnits));
            goToNextFragment(fragment, SelectionStep.Confirm.toString());
            
        } else {
            VehicleSelectionQuery.Step cs = mQuery.currentStep();
            
            WizardPageFragment f = null;
            
            switch(cs.selStep) {
            case Year:
                f = processTemplate(new YearWizardPageTemplate(this, mQuery, this));
                goToNextFragment(f, SelectionStep.Year.toString());
                break;
            case Make:
                f = processTemplate(new MakeWizardPageTemplate(this, mQuery, this));
                goToNextFragment(f, SelectionStep.Make.toString());
                break;
            case Model:
                f = processTemplate(new ModelWizardPageTemplate(this, mQuery, this));
                goToNextFragment(f, SelectionStep.Model.toString());
                break;
            case Engine:
                f = processTemplate(new EngineWizardPageTemplate(this, mQuery, this, mCustomBackHint));
                goToNextFragment(f, SelectionStep.Engine.toString());
                // The back hint applies to one page only and is cleared once used.
                mCustomBackHint ="";
                break;
            case VIN:
            	f = processTemplate(new VinWizardPageTemplate(this, mQuery, this, mVin));
            	goToNextFragment(f, SelectionStep.VIN.toString());
            	break;
            case Additional:
                f = processTemplate(new AdditionalWizardPageTemplate(this, mQuery, this, mCustomBackHint));
                goToNextFragment(f, SelectionStep.Additional.toString());
                mCustomBackHint ="";
                break;
            case Confirm:
                // A Confirm step on an incomplete query is skipped by advancing again, which
                // re-enters loadStepUI.
                processCurrentStep();
                break;
            }   
        } 
    }
    
    /**
     * Returns the fragment created by the given template.
     * 
     * @param fragmentTemplate
     *            The template for which to generate a fragment.
     * @return The processed fragment.
     */
    private WizardPageFragment processTemplate(WizardPageTemplate fragmentTemplate) {
        return fragmentTemplate.createFragment();
    }

    /**
     * Loads and activates the next wizard fragment. This will close off the current
     * fragment and replace it with the new fragment. This will also apply any custom
     * transitions that may have been requested.
     * 
     * @param fragment The fragment to be displayed.
     * @param fragmentTag The key associated with the next fragment to be displayed.
     */
    private void goToNextFragment(WizardPageFragment fragment, String fragmentTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        boolean customTransition = false;
        // The flip-in on the content view replaces the slide animations of the transaction.
        if (mCustomTransitionRequest != Integer.MIN_VALUE) {
            customTransition = true;
            
        } else {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        ft.replace(R.id.frame_activity_add_vehicle, fragment, fragmentTag);
        // Pages go on the back stack only when the query has more than 2 steps; onWizardBack uses
        // the same threshold to leave the activity directly.
        if (mQuery != null && mQuery.stepCount() > 2) {
            ft.addToBackStack(fragmentTag);
        }     
        ft.commit();
        
        // Exit, back, finish and validation all act on this fragment.
        mCurrentFragment = fragment;
        
        if (customTransition) {
            mContentView.setAnimation(mCardFlipInAnimation);
        }
    }

    private void enterEditRecordMode() {
        // The "Edit" tag is looked up again by showRemoveDialog.
        goToNextFragment(processTemplate(new EditWizardPageTemplate(this, mData, this)), "Edit");
    }

    @Override
    protected void onPause() {
        // Data listening stops while the activity is inactive.
        DomainDataManager mgr = DomainDataManager.getDomainDataManager(this);
        mgr.unRegisterDelegate(this);
        // Makes onResume register the delegate again exactly once.
        mResumeDataListen = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume listening for data domain updates.
        if (mResumeDataListen) {
            DomainDataManager mgr = DomainDataManager.getDomainDataManager(this);
            mgr.registerDelegate(this);
            mResumeDataListen = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mRemoveVehicleLauncher != null) {
            mRemoveVehicleLauncher.onDestroy();
            mRemoveVehicleLauncher = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onWizardBack();
    }
    
    @Override
    public void onWizardExit(boolean applyChanges) {
        
        /*
         * Save any changes that occurred to a previous step in the edit wizard.
         * This should only occur if necessary.
         */
        if (applyChanges && mIsDirty && mAction != WizardAction.Create) {
            WizardPageFragment fragment = mCurrentFragment;
            VehicleProfileDataDomain.Data data = mData;
            if (data.getSelectedVehicle() != null && fragment.validate() && fragment.toVehicle() != null) {
                // Read vehicle data from the current fragment.
                Vehicle vehicle = fragment.toVehicle();
                // Replace saved vehicle data with newly provided data.
                Vehicle selectedVehicle = data.getSelectedVehicle();
                // Example: 42000 to 47500 differs by 5500, so the service plan is recalculated;
                // 42000 to 46999 does not trigger it.
                if (Math.abs(vehicle.getMileage() - selectedVehicle.getMileage()) >= 5000) {
                	selectedVehicle.setRecalculateServicePlan(true);
                }
                selectedVehicle.setNickName(vehicle.getNickName());
                selectedVehicle.getDataBlock().setVIN(vehicle.getDataBlock().getVIN());
                selectedVehicle.setMileage(vehicle.getMileage());
                selectedVehicle.setAverageMiles(vehicle.getAverageMiles());
                selectedVehicle.setAverageMilesUnit(vehicle.getAverageMilesUnit());

                selectedVehicle.setReminders(vehicle.getReminders());
                
                // Replace saved vehicle with a prepared, edited copy.
                mIsDirty = false;
                DomainDataManager ddm = DomainDataManager.getDomainDataManager(this);
                VehicleProfileDataDomain domain = (VehicleProfileDataDomain) ddm.getDataDomain(this.getDataDomainKey());
                domain.updateSelectedVehicleSynchronously(this, selectedVehicle);
            }
        }
        // The result is RESULT_CANCEL even when changes were saved above.
        finishWizard(RESULT_CANCEL, null);
    }
    
    @Override
    public void onWizardBack() {
        
        try {
            if (mQuery == null) {
                super.onBackPressed();
            } else {
                int steps = mQuery.stepCount();
                // With 2 or fewer steps no pages were put on the back stack, so back leaves the
                // activity.
                if (steps <= 2) {
                    super.onBackPressed();
                } else if (mQuery.isComplete()) {
                    // Exit the wizard due to no action being taken
                    finishWizard(RESULT_INVALID, null);
                } else {
                    // The query is stepped back before the fragment is popped; if it cannot step
                    // back, the wizard is left.
                    if (mQuery.backStep()) {
                        // Tell the fragment to disable its selection
                        if (mCurrentFragment != null) {
                            mCurrentFragment.disableSelection();
                        }
                        super.onBackPressed();
                    } else {
                        // Exit the wizard due to no action being taken
                        finishWizard(RESULT_INVALID, null);
                    }
                }
            }
        } catch (LeoException e) {
            // Exit the wizard due to an error
            finishWizard(RESULT_INVALID, null);
        }
        
    }
    
    @Override
    public void onWizardSelection(int index) {
        
        VehicleSelectionQuery.Step cs = mQuery.currentStep();
        // The index must be valid for cs.values; the Leo index is set to the same value as the
        // selection index.
        String st = cs.values.get(index);
        cs.selIndex = index;
        cs.selValue = st;
        cs.leoIndex = index;
        processCurrentStep();     
    }

    @Override
    public void onAverageMileageEntered(int averageMileageDaily, int averageMileageMonthly, int units) {
        // loadStepUI shows the current step again, now with the entered mileage values.
        mShownVehicleMileage = true;
        mAverageMileage = averageMileageMonthly;
        mAverageMileageUnits = units;
        mMileage = averageMileageDaily;
        loadStepUI();  
    }
    
    @Override
    public boolean isWizardSelectionOn() {
        // Selection is possible only while a query exists and is not complete.
        return mQuery != null && !mQuery.isComplete();
    }

    @Override
    public void onWizardRemove() {
        showRemoveDialog();
    }

    @Override
    public void onWizardFinished() {
    	
        // Get vehicle from the current page
        Vehicle vehicle = mCurrentFragment.toVehicle();
        vehicle.getDataBlock().setPermanentVehicleID(mQuery.getPermanentVehicleId());
        
		// Retrieve the vehicle profile data from Leo and set them
        // into the vehicle in the UScan data base
		VehicleProfile profile = new VehicleProfile();
		try {
			profile.load();
		} catch (LeoException e) {
			Log.e("UScan", "VehicleWizardActivity failed to read VehicleProfile: " + e.getMessage());
			// A failed profile load aborts with an exception and no vehicle is added.
			throw new IllegalStateException("Failed to load a new vehicles profile from Leo.");
		}
        vehicle.getProfile().set(profile.get());
        
        // Loop through and add query steps to vehicle
        if (launchingMode == MODE_MANUAL) { // Add all selected steps
        	int max = mQuery.stepCount();
        	for (int i = 0; i < max; i++) {
        		VehicleSelectionQuery.Step step = mQuery.getQueryStep(i);
        		VehicleAttribute attribute = new VehicleAttribute(
        		    VehicleAttribute.AttributeType.LeoQueryStep,
        		    vehicle, 
        		    step.selIndex, 
        		    step.selStep, 
        		    step.title, 
        		    step.description, 
        		    step.selValue);
        		vehicle.addAttribute(attribute);
        	}
        } else { // Add only selection steps (not read only steps)
        	int max = mQuery.selectionStepCount();
        	for (int i=0; i < max; i++) {
        		
        		VehicleSelectionQuery.Step step = mQuery.getSelectionStep(i);

        		if (step.selValue == null || step.selValue.length() == 0) // Skip
        			continue;

        		String stepTitle = step.title;
        		if (stepTitle == null || stepTitle.length() == 0) 
        			stepTitle = step.selStep.toString();
        		
        		VehicleAttribute attribute = new VehicleAttribute(
            		VehicleAttribute.AttributeType.LeoQueryStep, 
            		vehicle, 
            		step.selIndex, 
            		step.selStep, 
            		stepTitle, 
            		step.description, 
            		step.selValue);
        		
        		vehicle.addAttribute(attribute);
            }
        	
        }
        
        // Add the global module
        vehicle.setModules(new ArrayList<VehicleModuleXRef>());
        Resources resources = this.getResources();
        VehicleModuleXRef xref = new VehicleModuleXRef();
        xref.setVehicle(vehicle);
        vehicle.addModule(xref);
        xref.setEraseIndex(Integer.MAX_VALUE);
        xref.setReadIndex(Integer.MAX_VALUE);
        xref.setLookupIndex(Integer.MAX_VALUE);
        xref.setLastLogEntry(null);
        DiagnosticsModule module = new DiagnosticsModule(LeoVehicleModule.GLOBAL.name());
        xref.setModule(module );
        xref.setName(resources.getString(R.string.SID_HEADER_MODULE_FALLBACK));

		// Set before addVehicle so that update() finishes with RESULT_SAVE, and so that
		// onWizardExit no longer saves edits.
		mAction = WizardAction.Create;
		DomainDataManager ddm = DomainDataManager.getDomainDataManager(this);
		VehicleProfileDataDomain domain = (VehicleProfileDataDomain) ddm
				.getDataDomain(this.getDataDomainKey());
		
		// Closed again in update() once the domain reports the add.
		openProgressDialog();
        
		vehicle.setRecalculateServicePlan(true);
		domain.addVehicle(vehicle);
       
    }

    @Override
    public void onPageIsDirty() {
        mIsDirty = true;
    }
    
    @Override
    public boolean disableWizardPageOnSelection() {
        return true;
    }
    
    @Override
    public void onRemoveClicked() {
        // Cleared so a later exit does not save edits to a vehicle being removed.
        mIsDirty = false;
        // Set before removeVehicle so that update() finishes with RESULT_REMOVE.
        mAction = WizardAction.Delete;
        DomainDataManager ddm = DomainDataManager.getDomainDataManager(this);
        VehicleProfileDataDomain domain = (VehicleProfileDataDomain) ddm.getDataDomain(this.getDataDomainKey());
        Vehicle selectedVehicle = mData.getSelectedVehicle();
        
        openProgressDialog();    
        domain.removeVehicle(selectedVehicle);
    }

    @Override
    public void onValidVinEntered(String vin) {
        // The VIN becomes the back hint of the next Engine or Additional page; it is recorded with
        // index 0 and Leo index -1.
        mCustomBackHint = vin;
        mQuery.setStepSelection(SelectionStep.VIN.toString(), 0, mCustomBackHint, -1);
        processCurrentStep();
    }

    /**
     * Call back method when we request to validate VIN prior to sending to leo
     */
	@Override
	public void onValidateVin(ArrayList<String> result, boolean isEditVin, String vin) {

		int vid = -1;
		// When editing, the vehicle's own id is excluded from the duplicate check; otherwise -1
		// compares against every vehicle.
		if (isEditVin && this.launchingMode == MODE_EDIT)
			vid = mData.getSelectedVehicle().getId();
		
		// A message added to result reports the VIN as not acceptable.
		if (mData.doesThisVinExistOnAnotherVehicle(vin, vid)) {
			// Do not allow duplicate VINs
			result.add(getResources().getString(R.string.SID_MSG_VIN_ALREADY_EXISTS));
        }
	}

	/**
	 * Finish wizard by setting proper result code and intent. A null intent will cause
	 * no intent to be set.
	 * @param code
	 * @param intent
	 */
	private void finishWizard(int code, Intent intent) {

        if (intent != null) {
            setResult(code, intent);
        } else {
            setResult(code);
        }
        
        // With a custom transition, finish() runs in onAnimationEnd after the flip-out.
        if (mCustomTransitionRequest != Integer.MIN_VALUE) {
            transitionOut(null);
        } else {
            finish();
        }
	}
	
    private void showRemoveDialog() {  	
    	// Without a selected vehicle no dialog is shown. The nickname comes from the page tagged
    	// "Edit" by enterEditRecordMode.
    	if (mData.getSelectedVehicle() != null) {
    	    WizardPageFragment fragment = (WizardPageFragment) getSupportFragmentManager().findFragmentByTag("Edit");
            if (mRemoveVehicleLauncher == null) {
                mRemoveVehicleLauncher = new RemoveVehicleLauncher(this);
            }
            
            mRemoveVehicleLauncher.launchRemoveVehicleDialog(fragment.getNickNameEntry(), this, REMOVE_VEHICLE_DIALOG_TAG);
    	}
    } 
	
    @Override
    public void update(KeyedDataDomain<?> domain) {
        /* Whether the domain has been refreshed or if the vehicle profiles have been updated, the active
         * vehicle profile will be taken from the domain and processed, and the contents of
         * the view will be refreshed.
         */       
        if (domain.getResultState().booleanValue()) {
            
            switch (mAction) {
            case Create:
                closeAndResetProgressDialog();
                finishWizard(RESULT_SAVE, null);
                break;
            case Delete:
                closeAndResetProgressDialog();
                finishWizard(RESULT_REMOVE, null);
                break;
            case Read:
                // Read is the state while waiting for a refreshed profile in edit mode.
                setDataAndEdit(((VehicleProfileDataDomain)domain).getData());
                break;
            default:
                // Ignore any other case.
            }
            
        } else {
            // Leave the wizard with an error result.
            finishWizard(RESULT_ERROR, null);
        }
    }

    public void setDataAndEdit(VehicleProfileDataDomain.Data data) {
        mData = data;
        enterEditRecordMode();
    }

    @Override
    public String getDataDomainKey() {
        // Every domain lookup and refresh in this activity uses this key.
        return "VehicleProfileDataDomain";
    }

}
