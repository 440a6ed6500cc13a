/*
 * Shows and edits the user's registration form, backed by the user data domain from
 * DomainDataManager. onCreate builds the form and either fills it from an already loaded domain or
 * starts a refresh whose result arrives through update. fromDataToUI is the only place mDomain is
 * set, so clicks and saving on pause do nothing until data has loaded. fromUIToData copies edits
 * into the domain's RegisteredUser before the save on pause and before registering on Done. While
 * a registration runs, the registering status and progress dialog stay up, and its result is shown
 * once and then cleared.
 */
package com.belralix.uscan.control.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.UScanUserDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.RegisteredUser;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Enables a user to register themselves: contact details, purchase date,
 * gender, age, referral and retailer.
 */
public class RegisterUserActivity extends UScanActivityBase implements
        DatePickerDialog.OnDateSetListener, View.OnClickListener, View.OnTouchListener,
        DomainDataManagerDelegate {
    /**
     * A reference to the populated data domain.
     */
    private UScanUserDataDomain mDomain;

    /**
     * User name.
     */
    private EditText mNameEdit;

    /**
     * User address.
     */
    private EditText mAddressEdit;

    /**
     * User city.
     */
    private EditText mCityEdit;

    /**
     * User postal code.
     */
    private EditText mPostalCodeEdit;

    /**
     * User country.
     */
    private EditText mCountryEdit;

    /**
     * User phone number.
     */
    private EditText mPhoneEdit;

    /**
     * User email.
     */
    private EditText mEmailEdit;

    /**
     * User device.
     */
    private EditText mDeviceEdit;

    /**
     * User male gender.
     */
    private RadioButton mMaleRadio;

    /**
     * User female gender.
     */
    private RadioButton mFemaleRadio;

    /**
     * User spinner age.
     */
    private Spinner mAgeSpinner;

    /**
     * User spinner referral.
     */
    private Spinner mReferralSpinner;

    /**
     * User spinner retailer.
     */
    private Spinner mRetailerSpinner;

    /**
     * Button that shows the purchase date.
     */
    private Button mPurchasedButton;

    /**
     * Button that approves the registration.
     */
    private Button mDoneButton;

    /**
     * User status image.
     */
    private ImageView mStatusImage;

    /**
     * User status text.
     */
    private TextView mStatusText;

    /**
     * The user scroll view.
     */
    private ScrollView mScrollView;

    /**
     * Cache the date for selection initialization.
     */
    private Date mDatePickerInitializeDate;

    /**
     * Should we re-register the data domain delegate?
     */
    private boolean mRegisterDataDomainOnResume;

    /**
     * Performs standard onCreate() activities.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing, no views are looked up and no delegate is
        // registered.
        if (this.isFinishing() == false) {
            setContentView(R.layout.activity_register_user);
            mStatusImage = (ImageView) findViewById(R.id.image_register_user_status);
            mStatusText = (TextView) findViewById(R.id.text_register_user_status);
            mScrollView = (ScrollView) findViewById(R.id.scroll_register_user);
            mNameEdit = (EditText) findViewById(R.id.edit_register_user_name);
            mAddressEdit = (EditText) findViewById(R.id.edit_register_user_address);
            mCityEdit = (EditText) findViewById(R.id.edit_register_user_city);
            mPostalCodeEdit = (EditText) findViewById(R.id.edit_register_user_postal_code);
            mCountryEdit = (EditText) findViewById(R.id.edit_register_user_country);
            mPhoneEdit = (EditText) findViewById(R.id.edit_register_user_phone);
            mEmailEdit = (EditText) findViewById(R.id.edit_register_user_email);
            mDeviceEdit = (EditText) findViewById(R.id.edit_register_user_device);
            mMaleRadio = (RadioButton) findViewById(R.id.radio_register_user_male_gender);
            mFemaleRadio = (RadioButton) findViewById(R.id.radio_register_user_female_gender);
            mAgeSpinner = (Spinner) findViewById(R.id.spinner_register_user_age);
            mReferralSpinner = (Spinner) findViewById(R.id.spinner_register_user_referral);
            mRetailerSpinner = (Spinner) findViewById(R.id.spinner_register_user_retailer);
            mPurchasedButton = (Button) findViewById(R.id.button_register_user_purchased);
            mDoneButton = (Button) findViewById(R.id.button_register_user_done);
            mPurchasedButton.setOnClickListener(this);
            mDoneButton.setOnClickListener(this);
            Resources resources = getResources();
            stageSpinner(mReferralSpinner, resources,
                    R.string.SID_OPTIONS_REFERRAL);
            stageSpinner(mAgeSpinner, resources,
                    R.string.SID_OPTIONS_AGE);
            stageSpinner(mRetailerSpinner, resources,
                    R.string.SID_OPTIONS_RETAILER);
            DomainDataManager dataDomainManager = DomainDataManager.getDomainDataManager(this);
            String dataDomainKey = getDataDomainKey();
            // The domain is fetched by this class's key, and the cast relies on that key mapping
            // to a UScanUserDataDomain.
            UScanUserDataDomain domain = (UScanUserDataDomain) dataDomainManager
                    .getDataDomain(dataDomainKey);
            UScanUserDataDomain.Data data = domain.getData();
            // Registering before the readiness check means a refresh started below reports back
            // through update, which then fills the form.
            RegisterDataDomainDelegate();
            // Only a successful, loaded domain fills the form now; otherwise mDomain stays null
            // until update receives a successful result.
            if ((domain.getResultState() == true) && (data != null)) {
                fromDataToUI(domain);
            } else {
                DomainDataManager.initiateSafeRefresh(this.getDataDomainKey());
            }
        }
    }

    /**
     * Performs standard onPause() activities.
     */
    @Override
    protected void onPause() {
        // Unregistering first stops update from touching the form while paused, and it sets the
        // flag that makes onResume register again.
        UnRegisterDataDomainDelegate();
        // Nothing is saved before data has loaded, or while a registration is in progress.
        if ((mDomain != null) && (mDomain.getIsTryingToRegister() == false)) {
            // The current field values are copied into the domain first, so the synchronous save
            // stores the user's latest edits.
            fromUIToData();
            mDomain.saveDomainDataSynchronously(this);
        }
        super.onPause();
    }

    /**
     * Performs standard onResume() activities.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set only by a pause, so the registration made in onCreate is not repeated on
        // the first resume.
        if (mRegisterDataDomainOnResume == true) {
            RegisterDataDomainDelegate();
        }
    }

    /**
     * Stage the specified spinner.
     *
     * @param spinner       The spinner to stage.
     * @param resources     The related resources.
     * @param resourceId    The options resource to parse.
     */
    private void stageSpinner(Spinner spinner, Resources resources,
            int resourceId) {
        String options = resources.getString(resourceId);
        String choose = resources.getString(R.string.SID_BUTTON_CHOOSE_ELLIPSIS);
        // split takes a regular expression, so the pipe is escaped; options "A|B" give the items:
        // the choose prompt, then "A", then "B".
        String[] split = options.split("\\|");
        ArrayAdapter<String> selectionsAdapter = new ArrayAdapter<String>(this,
                R.layout.list_item_spinner);
        selectionsAdapter
                .setDropDownViewResource(R.layout.list_item_spinner_dropdown);
        // Position 0 is always the prompt, which fromUIToData and fromStringToSpinnerSelection
        // treat as no choice.
        selectionsAdapter.add(choose);
        for (String string : split) {
            selectionsAdapter.add(string);
        }
        // Touching a spinner clears focus from any field being edited (see onTouch).
        spinner.setOnTouchListener(this);
        spinner.setAdapter(selectionsAdapter);
    }

    /**
     * Register for the user domain delegate.
     */
    private void RegisterDataDomainDelegate() {
        DomainDataManager dataDomainManager = DomainDataManager
                .getDomainDataManager(this);
        dataDomainManager.registerDelegate(this);
        // Clearing the flag keeps onResume from registering a second time.
        mRegisterDataDomainOnResume = false;
    }

    /**
     * Unregister for the user domain delegate.
     */
    private void UnRegisterDataDomainDelegate() {
        DomainDataManager dataDomainManager = DomainDataManager
                .getDomainDataManager(this);
        dataDomainManager.unRegisterDelegate(this);
        mRegisterDataDomainOnResume = true;
    }

    /**
     * OnTouchListener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View currentFocus = getWindow().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        // Returning false leaves the touch unconsumed, so the spinner still opens as usual.
        return false;
    }

    /**
     * OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored until fromDataToUI has set the domain.
        if (mDomain == null) {
            return;
        }
        if (v == mDoneButton) {
            // Hides the soft keyboard of whichever view has focus before registering.
            View currentFocus = this.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder token = currentFocus.getWindowToken();
                inputManager.hideSoftInputFromWindow(token, 0);
            }
            fromUIToData();
            // Validation reads the values fromUIToData just copied, and registerUser runs only
            // when it passes.
            if (validateRegisteredUserInformation() == true) {
                stageRegisteringDisplay();
                mDomain.registerUser();
            }
        } else {
            // The only other view using this listener is the purchase date button. The picker
            // opens on mDatePickerInitializeDate, which fromDataToUI sets on every path, and
            // Calendar months are zero-based, as the dialog expects.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDatePickerInitializeDate);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    }

    /**
     * OnDateSetListener.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
	public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        Calendar tempDate = Calendar.getInstance();
        // set changes only the year, month and day, so the time of day is kept from the current
        // time.
        tempDate.set(year, monthOfYear, dayOfMonth);
        mDatePickerInitializeDate = tempDate.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(getResources()
                .getString(R.string.SID_FORMAT_GREATERTHAN365));
        mPurchasedButton.setText(formatter.format(mDatePickerInitializeDate));
        // Stored as GMT through UScanConvert, and fromDataToUI converts it back with
        // gmtDateToLocal. mDomain is non-null here because the picker is only opened after
        // onClick's null check.
        mDomain.getData()
                .getRegisteredUser()
                .setDatePurchased(
                        UScanConvert.localDateToGMT(mDatePickerInitializeDate));
    }

    /**
     * DomainDataManagerDelegate.
     */
    @Override
    public void update(KeyedDataDomain<?> domain) {
        UScanUserDataDomain currentDomain = (UScanUserDataDomain) domain;
        // Unsuccessful results are ignored and the form keeps its current state.
        if (currentDomain.getResultState() == true) {
            fromDataToUI(currentDomain);
        }
    }

    /**
     * Validate the registered user information.
     *
     * @return Was the user information validated?
     */
    private boolean validateRegisteredUserInformation() {
        boolean returnCode = false;

        // Checks run in order and only the first failure shows a toast: a null or empty name
        // first, then a null or empty user ID.
        String tempString = mDomain.getData().getRegisteredUser().getName();
        if ((tempString == null) || (tempString.length() == 0)) {
            Toast.makeText(this, R.string.SID_MSG_NAME_IS_REQUIRED,
                    Toast.LENGTH_SHORT).show();
        } else
            if ((mDomain.getData().getRegisteredUser().getUserID() == null)
                || (mDomain.getData().getRegisteredUser().getUserID().length() == 0)) {
            Toast.makeText(this,
                    R.string.SID_MSG_CANNOT_REGISTER_WITHOUT_PURCHASE,
                    Toast.LENGTH_SHORT).show();
        } else {
            returnCode = true;
        }

        return returnCode;
    }

    /**
     * Populate all data domain user fields with UI fields.
     */
    private void fromUIToData() {
        RegisteredUser user = mDomain.getData().getRegisteredUser();
        user.setName(mNameEdit.getText().toString());
        user.setAddress(mAddressEdit.getText().toString());
        user.setCity(mCityEdit.getText().toString());
        user.setZipCode(mPostalCodeEdit.getText().toString());
        user.setCountry(mCountryEdit.getText().toString());
        user.setPhone(mPhoneEdit.getText().toString());
        user.setEmail(mEmailEdit.getText().toString());
        user.setDevice(mDeviceEdit.getText().toString());
        // The user ID comes from shared preferences, not from any form field.
        user.setUserID(SharedPreferencesStore.getStore(this).getProductUserId());
        // Any state other than male being checked, including neither button checked, is saved as
        // "F".
        if (mMaleRadio.isChecked() == true) {
            user.setGender("M");
        } else {
            user.setGender("F");
        }

        // Position 0 is the prompt, so leaving it selected keeps the value the user already had
        // instead of clearing it.
        if (mAgeSpinner.getSelectedItemPosition() > 0) {
            user.setAge(mAgeSpinner.getSelectedItem().toString());
        }
        if (mReferralSpinner.getSelectedItemPosition() > 0) {
            user.setReferral(mReferralSpinner.getSelectedItem().toString());
        }
        if (mRetailerSpinner.getSelectedItemPosition() > 0) {
            user.setRetailer(mRetailerSpinner.getSelectedItem().toString());
        }
    }

    /**
     * Populate all UI fields with the data domain user fields.
     *
     * @param domain    The user data domain.
     */
    @SuppressLint("SimpleDateFormat")
	private void fromDataToUI(UScanUserDataDomain domain) {
        // The only assignment to mDomain; from here on clicks and the save on pause are enabled.
        mDomain = domain;
        UScanUserDataDomain.Data data = mDomain.getData();
        Resources resources = this.getResources();
        RegisteredUser user = data.getRegisteredUser();
        if (user != null) {
            mNameEdit.setText(user.getName());
            mAddressEdit.setText(user.getAddress());
            mCityEdit.setText(user.getCity());
            mPostalCodeEdit.setText(user.getZipCode());
            mCountryEdit.setText(user.getCountry());
            mPhoneEdit.setText(user.getPhone());
            mEmailEdit.setText(user.getEmail());
            mDeviceEdit.setText(user.getDevice());
            String gender = user.getGender();
            // A null gender or "M" checks the male button, and any other value checks female.
            if ((gender != null) && (gender.equals("M") == false)) {
                mFemaleRadio.setChecked(true);
            } else {
                mMaleRadio.setChecked(true);
            }
            fromStringToSpinnerSelection(mAgeSpinner, user.getAge());
            fromStringToSpinnerSelection(mReferralSpinner, user.getReferral());
            fromStringToSpinnerSelection(mRetailerSpinner, user.getRetailer());
            Date dateTime = user.getDatePurchased();
            // With no purchase date, the picker starts at today and the button shows the choose
            // prompt.
            if (dateTime != null) {
                mDatePickerInitializeDate = UScanConvert
                        .gmtDateToLocal(dateTime);
                SimpleDateFormat formatter = new SimpleDateFormat(
                        resources
                                .getString(R.string.SID_FORMAT_GREATERTHAN365));
                mPurchasedButton.setText(formatter
                        .format(mDatePickerInitializeDate));
            } else {
                mDatePickerInitializeDate = new Date();
                mPurchasedButton.setText(resources.getString(R.string.SID_BUTTON_CHOOSE_ELLIPSIS));
            }
        } else {
            // A domain without a user gets a new empty RegisteredUser, so fromUIToData and
            // onDateSet have an object to write into; the fields keep their current text.
            mDatePickerInitializeDate = new Date();
            data.setRegisteredUser(new RegisteredUser());
        }
        // The status reflects the domain's user record, independent of the form fields.
        if (data.getUser().getIsRegistered() == true) {
            mStatusText.setText(resources
                    .getString(R.string.SID_HEADER_USER_IS_REGISTERED));
            UScanImageLoader.loadImageViewFromResource(mStatusImage, R.drawable.quickcheck_checkbox_complete);
        } else {
            mStatusText.setText(resources
                    .getString(R.string.SID_HEADER_USER_IS_NOT_REGISTERED));
            UScanImageLoader.loadImageViewFromResource(mStatusImage, R.drawable.quickcheck_checkbox_incomplete);
        }
        // A stored operation result means a registration has finished: the progress dialog closes,
        // then a failure dialog or a success toast follows.
        if (mDomain.getIsTryingToRegister() == false) {
            ServiceOperationResult result = data.getRegisterUserOpResult();
            if (result != null) {
                if (this.isProgressDialogOpen == true) {
                    closeProgressDialog();
                }
                // Any reason other than Unknown is shown as a failure, while Unknown takes the
                // success branch.
                if (result.getFailureReason() != ServiceOperationResult.ServiceOperationFailureReason.Unknown) {
                    showWebClientFailureDialogFragment(result.getFailureReason(), null);
                } else {
                Toast.makeText(this,
                        R.string.SID_HEADER_USER_IS_REGISTERED,
                        Toast.LENGTH_SHORT).show();
                }
                // Clearing the result makes each outcome show only once, even when update calls
                // this method again.
                mDomain.clearLastServicesOpsResult();
            }
        } else {
            // The domain is still registering, for example when onCreate rebuilds the form
            // mid-registration, so the registering status and progress dialog are restored.
            stageRegisteringDisplay();
        }
    }

    /**
     * Given a string, set the spinner selection.
     *
     * @param spinner   The spinner.
     * @param value     The value to set.
     */
    private void fromStringToSpinnerSelection(Spinner spinner, String value) {
        // A null or empty value leaves the current selection untouched.
        if ((value == null) || (value.length() <= 0)) {
            return;
        }
        // With no match the selection falls back to position 0, the prompt; "B" among the prompt,
        // "A" and "B" selects position 2.
        int selectPosition = 0;
        for (int index = 0; index < spinner.getCount(); index++) {
            if (spinner.getItemAtPosition(index).toString().equals(value) == true) {
                selectPosition = index;
                break;
            }
        }
        spinner.setSelection(selectPosition);
    }

    /**
     * Stage the activity for a registering display.
     */
    private void stageRegisteringDisplay() {
        Resources resources = this.getResources();
        mStatusText.setText(resources.getString(R.string.SID_TITLE_REGISTERING_ELLIPSIS));
        // Scrolls the form back to its top as the status text changes.
        mScrollView.scrollTo(0, 0);
        if (this.isProgressDialogOpen == false) {
            openProgressDialog();
        }
    }

    /**
     * Unique key for this class.
     */
    @Override
    public String getDataDomainKey() {
        // onCreate uses this key both to look up the domain and to request its refresh.
        return "UScanUserDataDomain";
    }
}
