/*
 * Shows one vehicle's profile tab: a header with year, make, nickname, engine and maker icon, an
 * odometer and VIN bar, an edit and remove action bar, and a body with a quick check LED area,
 * common and OEM code counts and a service plan summary. The fragment registers itself with
 * DomainDataManager in onCreate, unregisters in onPause and registers again in the next onResume,
 * and the manager pushes VehicleProfileDataDomain objects into update(), which fills every view.
 * The postInflate overrides collect views from the four layouts. finalizeInflate then builds six
 * SubViewToggleFragments, two per body container, and adds them all hidden. update() and the scan
 * launcher delegate pick one fragment per container, and changeFragments swaps them using
 * mCurrentFragmentCache.
 */
package com.belralix.uscan.control.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.ScanLauncher;
import com.belralix.uscan.control.activity.scan.ScanLauncherDelegate;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.ServicePlanSubDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.StringUtils;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.AnimationListImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the single click listener for every view it registers, and as the data manager delegate
 * that receives domain updates through update().
 */
public class VehicleProfileFragment extends TabContentShellFragment implements View.OnClickListener, DomainDataManagerDelegate
{
    /**
     * These LED widgets live inside mLedFragment's view and are looked up in finalizeInflate, so
     * they stay null until then.
     */
    private ViewGroup mRunScanLedContainer;
    private AnimationListImageView mLedDisplay;
    private TextView mLedStatusText;
    private TextView mLedStatusLabel;
    
    /**
     * Each of the three body containers hosts a pair of toggle fragments, and only one of each
     * pair is meant to be visible at a time.
     */
    private ViewGroup mCommonCodesContainer;  
    private TextView mCommonCount;
    
    private ViewGroup mOEMCodesContainer;
    private TextView mOEMCount;
    
    private TextView mOdometer;
    private TextView mVin;
    
    /**
     * The service plan row starts hidden in postInflateContentLayout, and update() fills its
     * texts, icon and colours.
     */
    private View  mServicePlanContainer;
    private TextView  mServicePlanHeader;
    private TextView  mServicePlanDetail;
    private ImageView mServicePlanImage;
    
    private ImageView mCommonGlare;
    private ImageView mOEMGlare;
    
    
    private TextView mLastCheckedLabel;
    private TextView mLastCheckedValue;
    /**
     * Created lazily on the first tryRunQuickCheck call and released in onDestroy, so it is null
     * until a scan is attempted.
     */
    private ScanLauncher mQuickCheckScanLauncher;
    private VehicleProflieQuickCheckScanLauncherDelegate mScanLauncherDelegate;
    /**
     * Fragment tags used in stageFragments when the six toggle fragments are added to their
     * containers.
     */
    private static final String RUN_SCAN_TAG = "RUN_SCAN_TAG";
    private static final String LED_TAG = "LED_TAG";
    private static final String COMMON_CODES_IDLESCANNING_TAG = "COMMON_CODES_IDLESCANNING_TAG";
    private static final String OEM_CODES_IDLESCANNING_TAG= "OEM_CODES_IDLESCANNING_TAG";
    private static final String COMMON_CODES_COUNT_TAG = "COMMON_CODES_COUNT_TAG";
    private static final String OEM_CODES_COUNT_TAG = "OEM_CODES_COUNT_TAG";
    
    /**
     * One pair per container: run scan and LED share the scan area, and an idle-scanning and a
     * count fragment share each code container.
     */
    private SubViewToggleFragment mRunScanFragment;
    private SubViewToggleFragment mLedFragment;
    private SubViewToggleFragment mCommonIdleScanFragment;
    private SubViewToggleFragment mCommonCountFragment;
    private SubViewToggleFragment mOEMIdleScanFragment;
    private SubViewToggleFragment mOEMCountFragment;
    /**
     * Records the fragment shown in each container: slot 1 the scan/LED area, slot 2 common codes,
     * slot 3 OEM codes. All slots start null, so the first changeFragments call only shows
     * fragments and hides none.
     */
    private GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> mCurrentFragmentCache;
    
    private TextView mYearMake;
    private TextView mNickName;
    private TextView mEngine;
    private ImageView mIcon;
    private ImageView mToggleDisplay;
    
    /**
     * Latest data pushed by the manager. It is null until the first update, which is why every
     * click path checks it before reading the selected vehicle.
     */
    private VehicleProfileDataDomain.Data mData;
    
    /**
     * Set true only when onPause unregisters, so onResume registers again after a pause but not on
     * the first resume, because onCreate already registered.
     */
    private boolean mRegisterDataDomainOnResume;
    
    /**
     * Assigned in onAttach and read in update() to test whether the dongle is connected.
     */
    private SharedPreferencesStore preferencesStore;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mCurrentFragmentCache = new GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment>(null, null, null);
        // onAttach runs before onCreate, so getActivity() is already set when the manager is
        // looked up here.
        RegisterDataDomainDelegate();
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        preferencesStore = SharedPreferencesStore.getStore(activity);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Unregistering stops updates from reaching views while the tab is paused, and it arms the
        // flag that onResume checks.
        UnRegisterDataDomainDelegate();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if(mRegisterDataDomainOnResume)
        {
            RegisterDataDomainDelegate();
            // A tab shown again gets new views: they show the data already held.
            if(mData != null)
                update(DomainDataManager.getDomainDataManager(this.getActivity()).getDataDomain(getDataDomainKey()));
        }        
    }
    
    
    
    @Override
    public void onDestroy()
    {
        if(mQuickCheckScanLauncher != null)
        {
            mQuickCheckScanLauncher.onDestroy();
            mQuickCheckScanLauncher = null;
        }
        
        super.onDestroy();
    }
    
    private void RegisterDataDomainDelegate()
    {
        DomainDataManager domainDataManager = DomainDataManager.getDomainDataManager(this.getActivity());
        domainDataManager.registerDelegate(this);
        
        // Clearing the flag keeps the next onResume from registering a second time.
        mRegisterDataDomainOnResume = false;
    }
    
    private void UnRegisterDataDomainDelegate()
    {
        DomainDataManager domainDataManager = DomainDataManager.getDomainDataManager(this.getActivity());
        domainDataManager.unRegisterDelegate(this);
        
        mRegisterDataDomainOnResume = true;
    }
    
    @Override
    public void onClick(View v)
    {
        // Stays null when no data has arrived yet, and then the remove button does nothing.
        Vehicle selectedVehicle = null;
        if(mData != null)
        {
            selectedVehicle = mData.getSelectedVehicle();
        }
        
        switch (v.getId())
        {		
			case R.id.btn_profile_edit:
				broadcastSetScreenIntent(4);
				break;
            case R.id.btn_profile_remove:
            {
                if(selectedVehicle != null)
                {
                    VehicleProfileNavigationEvent.broadcastRemoveVehicleIntent(getActivity(), selectedVehicle.getId());
                }
            }
            break;
            
            // Slot 1 holds the LED fragment once a quick check log entry exists, so a tap opens
            // the last results. Otherwise the scan-now prompt is showing and a tap starts a new
            // scan.
            case R.id.container_profile_scan_led_display:
            {   
                if(mCurrentFragmentCache.getVal1() == mLedFragment)
                {
                    navigateToQuickCheck();                
                }
                else
                {
                    tryRunQuickCheck();
                }
            }
            break;      
            case R.id.container_profile_service_header:
                navigateToService();
                break;
            
            // The code count containers and the quick check header also reach here, so they all
            // open quick check.
            default:
            {
                navigateToQuickCheck();
            }
            break;
        }
    }
    
    @Override
    protected void onHeaderClicked(View view)
    {
        // Chooses the up or down arrow according to whether actionsAreOpen() reports the action
        // bar as open.
        if(actionsAreOpen())
        {
            mToggleDisplay.setImageResource(R.drawable.up_carrot);
        }
        else
        {
            mToggleDisplay.setImageResource(R.drawable.down_carrot);
        }
    }

    /**
     * These layout id overrides name the header, content, sub-header and action layouts whose
     * views the postInflate methods read.
     */
    @Override
    protected int getHeaderLayoutId()
    {
        return R.layout.template_vehicle_profile_header;
    }
    
    @Override
    protected int getContentLayoutId()
    {
        return R.layout.template_vehicle_profile_content;
    }
    
    @Override
    protected int getSubHeaderLayoutId()
    {
        return R.layout.template_odometer_vin_bar;
    }
    
    @Override
    protected int getActionLayoutId()
    {
        return R.layout.template_edit_remove_bar;
    }
    
    @Override
    protected boolean shadowDividerIsEnabled()
    {
        return true;
    }
    
    @Override
    protected int getActionMarginTopOffset()
    {
        return 0;
    }
    
    @Override
    protected void postInflateHeaderLayout(View resourceView)
    {
        mYearMake = (TextView)resourceView.findViewById(R.id.text_profile_year_make);
        mNickName = (TextView)resourceView.findViewById(R.id.text_profile_nickname);
        mEngine = (TextView)resourceView.findViewById(R.id.text_profile_trim);
        mIcon = (ImageView)resourceView.findViewById(R.id.image_profile_icon);
        mToggleDisplay = (ImageView)resourceView.findViewById(R.id.image_toggle_profile_header);
    }
    
    @Override
    protected void postInflateContentLayout(View resourceView)
    {
        
        mRunScanLedContainer = (ViewGroup)resourceView.findViewById(R.id.container_profile_scan_led_display);
        
        mCommonCodesContainer = (ViewGroup)resourceView.findViewById(R.id.container_profile_genericcodes);
        
        mOEMCodesContainer = (ViewGroup)resourceView.findViewById(R.id.container_profile_oemcodes);
        
        mServicePlanContainer = resourceView.findViewById(R.id.container_profile_service_header);
        mServicePlanHeader = (TextView)resourceView.findViewById(R.id.label_profile_service);
        mServicePlanDetail = (TextView)resourceView.findViewById(R.id.label_profile_service_status);
        mServicePlanImage = (ImageView)resourceView.findViewById(R.id.image_profile_service_image);
        
        // These three containers are taken from the content view and are used directly, while
        // assignViewOnClickHandler skips ids that find no view.
        mRunScanLedContainer.setOnClickListener(this);
        mCommonCodesContainer.setOnClickListener(this);
        mOEMCodesContainer.setOnClickListener(this);
        
        mLastCheckedLabel = (TextView)resourceView.findViewById(R.id.label_profile_quickcheck_status);
        mLastCheckedValue = (TextView)resourceView.findViewById(R.id.text_profile_quickcheck_status);
        
        assignViewOnClickHandler(resourceView, R.id.container_profile_quickcheck_header);
        assignViewOnClickHandler(resourceView, R.id.container_profile_service_header);
        
        // Hidden until data arrives, so the row doesn't show with empty labels.
        mServicePlanContainer.setVisibility(View.GONE); 
    }
    
    @Override
    protected void postInflateSubHeaderLayout(View resourceView)
    {
        mOdometer = (TextView)resourceView.findViewById(R.id.text_profile_odometer);
        mVin = (TextView)resourceView.findViewById(R.id.text_profile_vin);
    }
    
    @Override
    protected void postInflateActionLayout(View resourceView)
    {
        assignViewOnClickHandler(resourceView, R.id.btn_profile_edit);
        assignViewOnClickHandler(resourceView, R.id.btn_profile_remove);        
    }
    
    @Override
    protected void finalizeInflate(View resourceView, LayoutInflater inflater)
    {
        // Each template is inflated with its container as parent only for layout params, and with
        // attachToRoot false, so the fragment transaction places the view rather than the
        // inflater.
        mRunScanFragment = new SubViewToggleFragment();
        mRunScanFragment.setView(inflater.inflate(R.layout.template_vehicle_profile_scannow, mRunScanLedContainer, false));     
        
        
        mLedFragment = new SubViewToggleFragment();
        mLedFragment.setView(inflater.inflate(R.layout.template_led_status_display, mRunScanLedContainer, false));
        
        mCommonCountFragment = new SubViewToggleFragment();
        mCommonCountFragment.setView(inflater.inflate(R.layout.template_common_codes_count, mCommonCodesContainer, false));            
        
        mCommonIdleScanFragment = new SubViewToggleFragment();
        mCommonIdleScanFragment.setView(inflater.inflate(R.layout.template_common_codes_idlescanning, mCommonCodesContainer, false));        
        
        mOEMCountFragment = new SubViewToggleFragment();
        mOEMCountFragment.setView(inflater.inflate(R.layout.template_oem_codes_count, mOEMCodesContainer, false));
        
        mOEMIdleScanFragment = new SubViewToggleFragment();
        mOEMIdleScanFragment.setView(inflater.inflate(R.layout.template_oem_codes_idlescanning, mOEMCodesContainer, false));       
        
        View commonCount = mCommonCountFragment.getView();
        View oemCount = mOEMCountFragment.getView(); 
    
        mCommonCount = (TextView)commonCount.findViewById(R.id.text_profile_common_code_count);
        
        mOEMCount = (TextView)oemCount.findViewById(R.id.text_profile_oem_code_count);
        
        View ledView = mLedFragment.getView();
        
        mLedStatusText = (TextView)ledView.findViewById(R.id.text_led_status);
        mLedStatusLabel = (TextView)ledView.findViewById(R.id.label_led_status);
        mLedDisplay = (AnimationListImageView)ledView.findViewById(R.id.image_led_status);
        // Placeholder LED text that update() replaces once a log entry's state is known.
        mLedStatusText.setText(this.getResources().getString(R.string.SID_MSG_SCANNING));
        
        // Replaces the inflated layout params so the LED view wraps its content and sits centred
        // in the scan area.
        RelativeLayout.LayoutParams ledParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ledParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ledView.setLayoutParams(ledParams);   
        
        // Runs only after all six views exist, because the fragments are added with those views.
        stageFragments();
    }
    
    private void stageFragments()
    {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // All six fragments are added and then hidden in one transaction, so nothing shows until
        // changeFragments picks one per container.
        transaction.add(R.id.container_profile_scan_led_display, mRunScanFragment, RUN_SCAN_TAG);        
        transaction.add(R.id.container_profile_scan_led_display, mLedFragment, LED_TAG);
        
        transaction.add(R.id.container_profile_genericcodes, mCommonIdleScanFragment, COMMON_CODES_IDLESCANNING_TAG);
        transaction.add(R.id.container_profile_genericcodes, mCommonCountFragment, COMMON_CODES_COUNT_TAG);
        
        transaction.add(R.id.container_profile_oemcodes, mOEMIdleScanFragment, OEM_CODES_IDLESCANNING_TAG);
        transaction.add(R.id.container_profile_oemcodes, mOEMCountFragment, OEM_CODES_COUNT_TAG);
        
        transaction.hide(mLedFragment);
        transaction.hide(mRunScanFragment);
        transaction.hide(mCommonIdleScanFragment);
        transaction.hide(mCommonCountFragment);
        transaction.hide(mOEMIdleScanFragment);
        transaction.hide(mOEMCountFragment);
        
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        
        transaction.commit();
    }
    
    private void changeFragments(GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> fragmentsToDisplay)
    {
        SubViewToggleFragment firstFragment = fragmentsToDisplay.getVal1();
        SubViewToggleFragment secondFragment = fragmentsToDisplay.getVal2();
        SubViewToggleFragment thirdFragment = fragmentsToDisplay.getVal3();
        
        // Returns early when every slot is null, so no empty transaction is committed.
        if(firstFragment == null && secondFragment == null && thirdFragment == null)
        {
            return;
        }
        
        FragmentManager manager = getActivity().getSupportFragmentManager();
        
        FragmentTransaction transaction = manager.beginTransaction();
        
        // The fade animations are set before any hide or show, so the swaps below use them.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        
        SubViewToggleFragment currentFragment = mCurrentFragmentCache.getVal1();
        // Each slot changes only when the requested fragment differs from the cached one: the old
        // fragment is hidden, the new one is shown and the cache is updated. For example, a cache
        // of (RunScan, CommonIdle, OEMIdle) with a request of (Led, CommonCount, OEMCount) hides
        // three fragments and shows three, while an identical request changes nothing.
        if(firstFragment != currentFragment)
        {
            if(currentFragment != null)
            {
                transaction.hide(currentFragment);
            }
            transaction.show(firstFragment);
            mCurrentFragmentCache.setVal1(firstFragment);            
        }
        
        currentFragment = mCurrentFragmentCache.getVal2();
        if(secondFragment != currentFragment)
        {
            if(currentFragment != null)
            {
                transaction.hide(currentFragment);
            }
            
            transaction.show(secondFragment);
            mCurrentFragmentCache.setVal2(secondFragment);            
        }
        
        currentFragment = mCurrentFragmentCache.getVal3();
        if(thirdFragment != currentFragment)
        {
            if(currentFragment != null)
            {
                transaction.hide(currentFragment);
            }
            
            transaction.show(thirdFragment);
            mCurrentFragmentCache.setVal3(thirdFragment);            
        }
        
        transaction.commit();
    }
    
    /**
     * Looks up the id under the given view and attaches this fragment as listener only when the
     * view exists.
     */
    private void assignViewOnClickHandler(View headerView, int resourceId)
    {
        View containerView = headerView.findViewById(resourceId);
        if(containerView != null)
        {
            containerView.setOnClickListener(this);            
        }
    }
    
    private void navigateToQuickCheck()
    {
        // Builds a quick check diagnostics entry with category "DI_QUICKCHECK" and passes it,
        // together with the vehicle's last quick check log entry, to navigateToDiagnostics. When
        // no vehicle is selected nothing happens.
        DiagnosticsItem quickCheckItem = new DiagnosticsItem(this.getResources().getString(R.string.SID_HEADER_QUICKCHECK), "", DiagnosticsNavigationEvent.DesiredDestination.QuickCheck);
        quickCheckItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_QUICKCHECK"));            
        Vehicle selectedVehicle = null;
        if(mData != null )
        {
            selectedVehicle = mData.getSelectedVehicle();
        }
        
        if(selectedVehicle != null)
        {
            navigateToDiagnostics(selectedVehicle.getLastLogQuickCheckLogEntry(), quickCheckItem);
        }        
    }
    
    private void tryRunQuickCheck()
    {
        FragmentActivity activity = this.getActivity();
        
        // The launcher needs the host to be a UScanActivityBase, and any other host throws
        // IllegalStateException on the first attempt. After that the same launcher and delegate
        // are reused.
        if(mQuickCheckScanLauncher == null )
        {
            if(activity instanceof UScanActivityBase)
            {
                mQuickCheckScanLauncher = new ScanLauncher((UScanActivityBase)this.getActivity());
                mScanLauncherDelegate = new VehicleProflieQuickCheckScanLauncherDelegate();
                mQuickCheckScanLauncher.addDelegate(mScanLauncherDelegate);        
            }
            else
            {
                throw new IllegalStateException("A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
            }
        }
        
        Vehicle selectedVehicle = null;
        if(mData != null )
        {
            selectedVehicle = mData.getSelectedVehicle();
        }
        
        if(selectedVehicle != null)
        {
            // Starts a "QUICKCHECK" scan for the selected vehicle with the quick check header as
            // title. When the launch happens, the delegate's scanLaunched switches slot 1 to the
            // LED view.
            mQuickCheckScanLauncher.performScan("QUICKCHECK", selectedVehicle, this.getResources().getString(R.string.SID_HEADER_QUICKCHECK), null);
        }
    }
    
    private GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> getFragmentState()
    {
        // Returns a new triple so a caller can change it freely. If the cache itself were changed,
        // changeFragments would find each slot equal to the cache and skip the hide and show.
        return new GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment>(mCurrentFragmentCache.getVal1(), mCurrentFragmentCache.getVal2(), mCurrentFragmentCache.getVal3());
    }
    
    /**
     * On scan launch it copies the current slots and puts the LED fragment in slot 1, leaving both
     * code containers as they are.
     */
    private class VehicleProflieQuickCheckScanLauncherDelegate implements ScanLauncherDelegate
    {
        @Override
        public void scanLaunched()
        {
            GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> fragments = getFragmentState();
            
            fragments.setVal1(mLedFragment);
            
            changeFragments(fragments);
        }
    }
    
    
    @Override
    public void update(KeyedDataDomain<?> domain)
    {
        // The cast means any domain other than VehicleProfileDataDomain that reaches this delegate
        // throws ClassCastException.
        VehicleProfileDataDomain vpDataDomain = (VehicleProfileDataDomain)domain;
        mData = vpDataDomain.getData();
        // mData is stored even when the views aren't inflated yet, so click handlers and the
        // onResume refresh can use it later.
        Vehicle vehicle = mData.getSelectedVehicle();

        // A null mYearMake means the header views don't exist yet, so only the data is kept and
        // the views are left unchanged.
        if(vpDataDomain.getResultState() && mYearMake != null)
        {
            Resources res = getResources();

            mYearMake.setText(UScanConvert.leoYearToTwoDigitYearDisplay(res, vehicle.getYear(), vehicle.getMake()));
            mNickName.setText(vehicle.getNickName());
            mEngine.setText(vehicle.getEngine());
            
            // A mileage of 0 clears the odometer text.
            if(vehicle.getMileage() != 0)
            {
                mOdometer.setText(Integer.toString(vehicle.getMileage()));
            }
            else
            {
                mOdometer.setText("");
            }
            
            mVin.setText(vehicle.getDataBlock().getVIN());
            
            UScanImageLoader.loadManufacturerIconFromResource(mIcon, vehicle.getMake());
            
            // The default shows the scan-now prompt and idle placeholders in both code containers.
            // It applies when no quick check log entry exists.
            GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> fragmentsToDisplay
                = new GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment>(mRunScanFragment, mCommonIdleScanFragment, mOEMIdleScanFragment);
            
            ActivityLogEntry lastQuickCheckEntry = vehicle.getLastLogQuickCheckLogEntry();
            if(lastQuickCheckEntry != null)
            {
                UScanImageLoader.loadAnimationResourceFromPath(mLedDisplay, lastQuickCheckEntry.getDrawableResourceName(), null);
                // Any log entry, finished or still scanning, switches the scan area to the LED and
                // loads the entry's drawable into it.
                fragmentsToDisplay.setVal1(mLedFragment);
                
                // While scanning, the code containers keep their idle placeholders and the "last
                // checked" label is hidden.
                if(lastQuickCheckEntry.getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Scanning)
                {
                    mLastCheckedLabel.setVisibility(View.GONE);
                    mLastCheckedValue.setText(res.getString(R.string.SID_HEADER_SCANNING));
                    
                    mLedStatusText.setText(res.getString(R.string.SID_HEADER_SCANNING));
                    mLedStatusLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    // A finished entry replaces the idle placeholders with the count views in both
                    // code containers.
                    fragmentsToDisplay.setVal2(mCommonCountFragment);
                    fragmentsToDisplay.setVal3(mOEMCountFragment);
                    
                    mLastCheckedValue.setText(lastQuickCheckEntry.getScanDisplayString());                
                    mLastCheckedLabel.setVisibility(View.VISIBLE);
                    
                    // Every listed state sets its own LED text, and only Error hides the status
                    // label. Any state not listed keeps the LED text and label from before.
                    switch (lastQuickCheckEntry.getLogEntryResultState())
                    {
                        case NotComplete:
                            mLedStatusText.setText(getResources().getString(R.string.SID_HEADER_NOTCOMPLETE));
                            mLedStatusLabel.setVisibility(View.VISIBLE);
                            break;
                            
                        case Incomplete:
                            mLedStatusText.setText(getResources().getString(R.string.SID_MSG_EMISSIONS_INCOMPLETE));
                            mLedStatusLabel.setVisibility(View.VISIBLE);                
                            break;
                            
                        case Passed:
                            mLedStatusText.setText(getResources().getString(R.string.SID_MSG_EMISSIONS_PASSED));
                            mLedStatusLabel.setVisibility(View.VISIBLE);
                            break;
                            
                        case Failed:
                            mLedStatusText.setText(getResources().getString(R.string.SID_MSG_EMISSIONS_FAILED));
                            mLedStatusLabel.setVisibility(View.VISIBLE);
                            break;
                            
                        case Error:
                            mLedStatusText.setText(getResources().getString(R.string.SID_HEADER_SCAN_ERROR));
                            mLedStatusLabel.setVisibility(View.GONE);
                            break;
                    }
                                    
                    int commonCount = mData.getCommonCount();
                    int oemCount = mData.getOEMCount();
                    mCommonCount.setText(Integer.toString(commonCount));
                    mOEMCount.setText(Integer.toString(oemCount));                
    
                    // A count above zero is coloured primary_color_8 for the MACTOOLS brand and
                    // primary_color_10 otherwise, while a count of zero uses primary_color_2. The
                    // OEM count below follows the same rule.
                    if(commonCount > 0)
                    {
                        if(AppConstants.SELECTEDBRAND == Brand.MACTOOLS)
                            mCommonCount.setTextColor(res.getColor(R.color.primary_color_8));
                        else
                            mCommonCount.setTextColor(res.getColor(R.color.primary_color_10));
                    }
                    else
                    {
                        mCommonCount.setTextColor(res.getColor(R.color.primary_color_2));
                    }
                    
                    if(oemCount > 0)
                    {
                        if(AppConstants.SELECTEDBRAND == Brand.MACTOOLS)
                            mOEMCount.setTextColor(res.getColor(R.color.primary_color_8));
                        else	
                            mOEMCount.setTextColor(res.getColor(R.color.primary_color_10));
                    }
                    else
                    {
                        mOEMCount.setTextColor(res.getColor(R.color.primary_color_2));
                    }

                    // Only finished entries are passed on for the age check; a scanning entry
                    // never triggers it.
                    autoRunScanIfNeeded(lastQuickCheckEntry.getEndDate());
                }                
            }
            else
            {
                // With no quick check ever logged, the status reads "not run" and an auto-run is
                // scheduled at once without any date check.
                mLastCheckedLabel.setVisibility(View.GONE);
                mLastCheckedValue.setText(res.getString(R.string.SID_MSG_QUICK_CHECK_NOT_RUN));
                autoRunScanIfConnected();
            }
            
            // The service plan data is read from the sub-domain stored under
            // "ServicePlanDataDomain", and only the first group is displayed.
            ServicePlanSubDomain spSubDomain = (ServicePlanSubDomain)vpDataDomain.getSubDomain("ServicePlanDataDomain");
            ServicePlanSubDomain.Data servicePlanData = spSubDomain.getData();
            List<ServicePlanGroup> groups = servicePlanData.getServicePlanGroups();
        
            // There are three cases. With the dongle connected and at least one group, the first
            // group's text, icon and status colours are used. With the dongle connected, no groups
            // and a non-zero mileage, the row reads unavailable and tap to log. Every other case,
            // including any time the dongle is disconnected, reads available and tap to set up.
            if(preferencesStore.getDongleConnected() && groups != null && groups.size() > 0)
            {
                ServicePlanGroup group = groups.get(0);
                
                mServicePlanHeader.setText(group.getDescription());
                mServicePlanDetail.setText(StringUtils.formatServiceNextDueText(getActivity(), group));
                mServicePlanImage.setImageResource(group.getIcon());
                
                ServiceFragment.setViewColorsBasedOnStatus(getActivity(), group.getStatus(), R.drawable.selector_placeholder,
                        mServicePlanContainer, mServicePlanHeader, mServicePlanDetail);
            }            
            else if(vehicle.getMileage() != 0 && preferencesStore.getDongleConnected())
            {                
                mServicePlanHeader.setText(R.string.service_reminders_unavailable);
                mServicePlanDetail.setText(R.string.service_tap_to_log);
                mServicePlanImage.setImageResource(R.drawable.service_common_icon);
                
                ServiceFragment.setViewColorsBasedOnStatus(getActivity(), ServicePlanEntry.Status.Normal, R.drawable.selector_placeholder, 
                                                     mServicePlanContainer, mServicePlanHeader, mServicePlanDetail);
            }
            else
            {   
                mServicePlanHeader.setText(R.string.service_reminders_available);
                mServicePlanDetail.setText(R.string.service_tap_to_setup);
                mServicePlanImage.setImageResource(R.drawable.service_common_icon);
                
                ServiceFragment.setViewColorsBasedOnStatus(getActivity(), ServicePlanEntry.Status.Normal, R.drawable.selector_placeholder, 
                                                     mServicePlanContainer, mServicePlanHeader, mServicePlanDetail);
            }         
                                    
            // The fragment swap runs last, after every text for the chosen fragments has been set.
            changeFragments(fragmentsToDisplay);            
        }
    }
    
    /**
     * Adds the device's current zone offset and then one day to the scan end time, and auto-runs
     * when that moment is already past. For example, an end time of 10:00 with an offset of −5h
     * becomes 05:00 the next day, so any later "now" schedules a run.
     */
    private void autoRunScanIfNeeded(Date scanEnd)
    {
        Calendar today = Calendar.getInstance();
        
        Calendar autoRunScanDate = Calendar.getInstance();
        autoRunScanDate.setTime(scanEnd);
        
        // getOffset returns milliseconds for the zone at the present instant, so the daylight
        // saving offset in effect now is applied, not the one at scanEnd.
        autoRunScanDate.add(Calendar.MILLISECOND, Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()));
        autoRunScanDate.add(Calendar.DATE, 1 ); // Add a day
        
        if(autoRunScanDate.before(today))
        {
            autoRunScanIfConnected();
        }
    }
    
    /**
     * A Handler built with no arguments binds to the calling thread's Looper, so this must be
     * called from a thread that has one, such as the main thread.
     */
    private void autoRunScanIfConnected()
    {
        // Waits one second before attempting the scan.
        new Handler().postDelayed(new Runnable() 
        {
            @Override
            public void run() 
            {
                autoRunScanNowIfConnected();
            }
            
        }, 1000);        
    }
    
    private void autoRunScanNowIfConnected()
    {
        // Disabled.
    }
    
    private boolean canRunQuickCheck()
    {
        Vehicle vehicle = null;
        if(mData != null)
        {
            vehicle = mData.getSelectedVehicle();
        }
        
        if(vehicle == null)
        {
            return false;
        }
        
        if(VehicleIdentificationManager.getManager(this.getActivity()).getActiveIdentifiedVehicle() == null)
        {
            return false;
        }
        
        ActivityLogEntry lastQuickCheckEntry = vehicle.getLastLogQuickCheckLogEntry();
        
        if(lastQuickCheckEntry == null || lastQuickCheckEntry.getLogEntryResultState() != ActivityLogEntry.LogEntryResultState.Scanning)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    /**
     * The key the manager uses for this delegate's domain, and the one onResume uses to fetch the
     * current domain for its refresh.
     */
    @Override
    public String getDataDomainKey()
    {
        return "VehicleProfileDataDomain";
    }
    
    private static String TAG_QUICKCHECK_INFO_DIALOG = "TAG_QUICKCHECK_INFO_DIALOG";
}
