/*
 * Runs one configurable wizard page. onCreateView binds a layout whose containers and controls all
 * start hidden, and applyOptions shows and fills only those that match the features enabled in the
 * WizardPageOptions, attaching the fragment as listener to the active inputs. Edits re-run
 * enableButtonsByLimitedValidation and mark the page dirty through the WizardPageListener. The
 * VIN-add, finish, continue and done buttons run validate, which gathers error strings, lets the
 * listener add its own VIN messages and toasts them, before the listener hears of the action.
 * Options may be set before or after the view exists, because both setWizardPageOptions and
 * onCreateView call applyOptions.
 */
package com.belralix.uscan.control.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belralix.leolibrary.utils.VINValidator;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.wizard.ListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.StringUtils;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.view.SearchEditText;

import java.util.ArrayList;
import java.util.List;

public class WizardPageFragment extends Fragment implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener, SearchEditText.OnSearchListener {

	/**
	 * Shows the nickname clear button only while the field holds text; the Edit feature attaches
	 * it before setting the nickname, so the initial text already sets the button's state.
	 */
	private class ToggleClearButtonTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() > 0) {
				mClearButton.setVisibility(View.VISIBLE);
			} else {
				mClearButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	private ImageButton mCancelButton, mClearButton;
	private Button mDoneButton, mFinishedButton, mContinueButton,
			mVinAddButton, mRemoveButton, mBackButton;
	private EditText mCurrentMileage,mOdometer, mAverageMileage, mVinAdd, mVin,
	mNickName;
	private TextView mTitle, mDefaultName, mMileagePrompt, mVinHighlightDisplay, mYearMake;
	private Spinner mMileageUnits;
	private ToggleButton mRemindersToggle;

	/**
	 * May be null; every callback into it checks for null first.
	 */
	private WizardPageListener mListener;
	/**
	 * Stays null until setWizardPageOptions is called, and applyOptions does nothing while it is
	 * null.
	 */
	private WizardPageOptions mOptions;

	private View mActionContainer, mActionShadowContainer, mSearchContainer,
			mVinContainer, mMileageContainer, mVinAddContainer,
			mListContainer, mEditContainer;
	private SearchEditText mSearchEditText;
	private ListView mListView;

	/**
	 * These flags record which input groups the current options expose. applyOptions clears them
	 * and sets them per feature. validate checks every flagged group, while the button check only
	 * looks at the edit and VIN-add groups.
	 */
	private boolean mValidateEditRequired;
	private boolean mValidateVinAddRequired;
	private boolean mValidateMileageRequired;

	public WizardPageFragment() {

	}

	/**
	 * Binds every view, then applies any options that were set earlier. A setWizardPageOptions
	 * call made before this point found getView() null, so applyOptions had returned without
	 * effect.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the wizard page layout.
		View rootView = inflater.inflate(R.layout.fragment_wizard_page,
				container, false);

		// layouts
		mActionContainer = rootView.findViewById(R.id.container_wizard_action);
		mActionShadowContainer = rootView.findViewById(R.id.container_wizard_action_shadow);
		mSearchContainer = rootView.findViewById(R.id.container_wizard_search);
		mVinContainer = rootView.findViewById(R.id.container_wizard_vin);
		mMileageContainer = rootView
				.findViewById(R.id.container_wizard_mileage);
		mVinAddContainer = rootView.findViewById(R.id.container_wizard_vin_add);
		mListContainer = rootView.findViewById(R.id.container_wizard_list);
		mEditContainer = rootView.findViewById(R.id.container_wizard_edit);

		// text views
		mTitle = (TextView) rootView.findViewById(R.id.text_wizard_title);
		mMileagePrompt = (TextView) rootView
				.findViewById(R.id.wizard_mileage_instructions);
		mYearMake = (TextView) rootView.findViewById(R.id.text_wizard_year_make);
		mDefaultName = (TextView) rootView
				.findViewById(R.id.text_wizard_default_name);
		mVinHighlightDisplay = (TextView) rootView
				.findViewById(R.id.text_wizard_vin_display);

		// buttons
		mCancelButton = (ImageButton) rootView.findViewById(R.id.btn_wizard_close);
		mBackButton = (Button) rootView.findViewById(R.id.btn_wizard_back);
		mDoneButton = (Button) rootView.findViewById(R.id.btn_wizard_done);
		mFinishedButton = (Button) rootView
				.findViewById(R.id.btn_wizard_finished);
		mRemoveButton = (Button) rootView.findViewById(R.id.btn_wizard_remove);
		mContinueButton = (Button) rootView
				.findViewById(R.id.btn_wizard_continue);
		mVinAddButton = (Button) rootView.findViewById(R.id.btn_wizard_add_vin);
		mClearButton = (ImageButton) rootView.findViewById(R.id.btn_wizard_clear_nickname);

		// edit text
		mVinAdd = (EditText) rootView.findViewById(R.id.edit_wizard_vin_add);
		mCurrentMileage = (EditText) rootView
				.findViewById(R.id.wizard_mileage_current_mileage);
		mOdometer = (EditText) rootView.findViewById(R.id.edit_wizard_odometer);
		mAverageMileage = (EditText) rootView
				.findViewById(R.id.wizard_mileage_avg_mileage);
		mMileageUnits = (Spinner) rootView.findViewById(R.id.wizard_mileage_unit);
		mRemindersToggle = (ToggleButton) rootView
				.findViewById(R.id.wizard_toggle_reminders);
		mVin = (EditText) rootView.findViewById(R.id.edit_wizard_vin);
		mNickName = (EditText) rootView.findViewById(R.id.edit_wizard_nickname);

		// search box
		mSearchEditText = (SearchEditText) rootView
				.findViewById(R.id.search_wizard);

		// list box
		mListView = (ListView) rootView.findViewById(R.id.list_wizard);

		// Set up click listeners for all the buttons
		mSearchEditText.setOnSearchListener(this);
		// One click listener serves every button and onClick dispatches on the view id; the
		// mileage, VIN and toggle listeners are attached later by applyOptions, only for the
		// features that use them.
		mBackButton.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);
		mFinishedButton.setOnClickListener(this);
		mContinueButton.setOnClickListener(this);
		mRemoveButton.setOnClickListener(this);
		mVinAddButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		// build unit spinner
		String[] mileageUnits = getResources().getStringArray(
				R.array.mileage_units);
		// The selected position in this adapter is the unit code that getAverageMileageUnitEntry
		// returns, so the order of the mileage_units array fixes the codes.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				rootView.getContext(), android.R.layout.simple_spinner_item,
				mileageUnits);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMileageUnits.setAdapter(adapter);

		applyOptions(rootView);

		return rootView;
	}
	
	/**
	 * Runs the button check once the page starts, so a pre-filled invalid VIN disables the buttons
	 * before any typing; with no validation flags set, all three buttons end up enabled.
	 */
	@Override
	public void onStart(){
		super.onStart();
		
		// attempt to enable any buttons
		enableButtonsByLimitedValidation();
	}

	/**
	 * Resets the page to fully hidden and then turns on each enabled feature. It can run more than
	 * once for one view, through onCreateView and setWizardPageOptions.
	 */
	private void applyOptions(View view) {
		if (view == null || mOptions == null) {
			return;
		}

		Resources res = getResources();

		// set up defaults
		mTitle.setText(mOptions.getTitle());
		mDefaultName.setText(UScanConvert.leoModelToDefaultName(res,
				mOptions.getModel(), mOptions.getEngine()));

		// clear validation flags
		mValidateMileageRequired = false;
		mValidateVinAddRequired = false;
		mValidateEditRequired = false;

		// Everything is hidden first so that only the listed features end up visible.
		mFinishedButton.setVisibility(View.GONE);
		mContinueButton.setVisibility(View.GONE);
		mRemoveButton.setVisibility(View.GONE);
		mVinContainer.setVisibility(View.GONE);
		mMileageContainer.setVisibility(View.GONE);
		mSearchContainer.setVisibility(View.GONE);
		mDoneButton.setVisibility(View.GONE);
		mCancelButton.setVisibility(View.GONE);
		mBackButton.setVisibility(View.GONE);
		mActionShadowContainer.setVisibility(View.GONE);
		mActionContainer.setVisibility(View.GONE);
		mEditContainer.setVisibility(View.GONE);
		mListContainer.setVisibility(View.GONE);
		mVinAddContainer.setVisibility(View.GONE);
		mDefaultName.setVisibility(View.GONE);
		mClearButton.setVisibility(View.GONE);

		ArrayList<WizardPageOptions.WizardFeature> features = mOptions.getEnabledFeatures();

		// With no enabled features the page stays blank and no pre-filled VIN is submitted.
		if (features.size() > 0) {
			// Only Continue, Finish and Remove set this; Done, Back and Cancel make their own
			// buttons visible but do not reveal the action containers.
			boolean buttons = false;

			for (WizardPageOptions.WizardFeature option : features) {
				switch (option) {

				case Search:
					mSearchEditText.setSearchHint(mOptions.getSearchHint());
					mSearchContainer.setVisibility(View.VISIBLE);
					break;
				case Selection:
					mListContainer.setVisibility(View.VISIBLE);
					ListViewDriver driver = mOptions.getListViewDriver();

					// check to see if we have an existing search to apply to
					// this list.
					String currentFilter = driver != null ? driver.getSearchFilter() : null;
					if (currentFilter != null && currentFilter.length() > 0) {
						// apply the filter without notifying me.
						mSearchEditText.setOnSearchListener(null);
						mSearchEditText.setSearchText(currentFilter);
						mSearchEditText.setOnSearchListener(this);
					}

					// drive the listview.
					if (driver != null) {
						driver.drive(mListView);
					}
					break;
				case Mileage:
					mMileageContainer.setVisibility(View.VISIBLE);
					mAverageMileage.setText(String.valueOf(mOptions
							.getAverageMileage()));
					mMileageUnits.setSelection(mOptions
							.getAverageMileageUnits());
					mRemindersToggle.setChecked(mOptions.getReminders());
					// enable listeners
					mAverageMileage.addTextChangedListener(this);
					mMileageUnits.setOnItemSelectedListener(this);
					mRemindersToggle.setOnCheckedChangeListener(this);

					mValidateMileageRequired = true;
					// With Remove also enabled, the current-mileage field and its prompt are
					// hidden and the reminders toggle stays visible; otherwise the toggle is
					// hidden. validate and getMileageEntry both adapt to which field is showing.
					if(!features.contains(WizardPageOptions.WizardFeature.Remove)){
						mRemindersToggle.setVisibility(View.GONE);
					}
					else{
						mCurrentMileage.setVisibility(View.GONE);
						mMileagePrompt.setVisibility(View.GONE);
					}
					break;
				case VinAdd:
					mVinAddContainer.setVisibility(View.VISIBLE);
					mVinAdd.setText(mOptions.getVin());
					mVinAdd.setHint(mOptions.getVinHint());
					mValidateVinAddRequired = true;

					// enable listeners
					mVinAdd.addTextChangedListener(this);
					break;
				case Edit:
					mClearButton.setVisibility(View.VISIBLE);
					mEditContainer.setVisibility(View.VISIBLE);
					mVin.setHint(mOptions.getVinHint());
					mNickName.setHint(mOptions.getNickNameHint());
					// Attached before the nickname is set so the clear button matches the initial
					// nickname.
					mNickName.addTextChangedListener(new ToggleClearButtonTextWatcher());
					mNickName.setText(mOptions.getNickName());
					mOdometer.setHint(mOptions.getOdometerHint());
					mOdometer.setText(String.valueOf(mOptions.getOdometer()));
					mAverageMileage.setText(String.valueOf(mOptions
							.getAverageMileage()));
					mMileageUnits.setSelection(mOptions
							.getAverageMileageUnits());
					mRemindersToggle.setChecked(mOptions.getReminders());
					// The odometer and VIN watchers are added after their text is set, so filling
					// them does not mark the page dirty; the nickname only gets the clear-button
					// watcher here.
					mOdometer.addTextChangedListener(this);
					mVin.setText(mOptions.getVin());
					mYearMake.setText(formatYearMake(mOptions.getYear(),mOptions.getMake()));
					mValidateEditRequired = true;

					// enable listeners
					mVin.addTextChangedListener(this);
					break;
				// Shows nothing of its own; it only makes edits to the odometer, VIN and nickname
				// re-run the button check and mark the page dirty.
				case EditAutoSave:
					mOdometer.addTextChangedListener(this);
					mVin.addTextChangedListener(this);
					mNickName.addTextChangedListener(this);
					break;
				case Vin:
					mVinContainer.setVisibility(View.VISIBLE);
					// The placeholder text is coloured per position: each listed position p is
					// 1-based and colours the single character at index p-1, so position 10
					// colours index 9. Positions below 1 are skipped.
					SpannableString vinDisplay = new SpannableString(
							res.getString(R.string.SID_MSG_VIN_PLACEHOLDER));
					List<Byte> vinPositions = mOptions.getVINPositions();
					if(vinPositions != null){
						for (Byte pos : vinPositions) {
							if (pos >= 1) {
								vinDisplay.setSpan(new ForegroundColorSpan(
										Color.BLACK), pos - 1, pos, 0);
							}
						}
					}
					mVinHighlightDisplay.setText(vinDisplay);
					break;
				case DefaultName:
					mDefaultName.setVisibility(View.VISIBLE);
					break;
				case Back:
					mBackButton.setText(mOptions.getBackHint());
					mBackButton.setVisibility(View.VISIBLE);
					break;
				case Cancel:
					mCancelButton.setVisibility(View.VISIBLE);
					break;
				case Continue:
					buttons = true;
					mContinueButton.setText(mOptions.getContinueHint());
					mContinueButton.setVisibility(View.VISIBLE);
					break;
				case Done:
					mDoneButton.setText(mOptions.getDoneHint());
					mDoneButton.setVisibility(View.VISIBLE);
					break;
				case Finish:
					buttons = true;
					mFinishedButton.setText(mOptions.getFinishedHint());
					mFinishedButton.setVisibility(View.VISIBLE);
					break;
				case Remove:
					buttons = true;
					mRemoveButton.setText(mOptions.getRemoveHint());
					mRemoveButton.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			// The action containers appear only when at least one of Continue, Finish or Remove is
			// enabled.
			if (buttons) {
				mActionShadowContainer.setVisibility(View.VISIBLE);
				mActionContainer.setVisibility(View.VISIBLE);
			}

			// submit a pre-filled VIN right away
			if (mVinAdd.getText().length() > 0) {
				onVinAddClick();
			}
		}
	}

	public void setWizardPageListener(WizardPageListener listener) {
		mListener = listener;
	}

	/**
	 * Safe to call before the view exists: applyOptions then sees a null view and returns, and
	 * onCreateView applies the options later.
	 */
	public void setWizardPageOptions(WizardPageOptions options) {
		mOptions = options;
		applyOptions(this.getView());
	}

	/**
	 * Prefers the current-mileage field and falls back to the odometer when that is empty; for
	 * example "" and "12345" give 12345. Both empty gives 0. Integer.parseInt throws
	 * NumberFormatException on text it cannot parse, so callers run validate first.
	 */
	public int getMileageEntry() {
		int result = 0;
		
		String mileageText = mCurrentMileage.getText().toString();
		if(mileageText.length() == 0){
			mileageText = mOdometer.getText().toString();
		}

		if (mileageText.length() > 0) {
			result = Integer.parseInt(mileageText);
		}

		return result;
	}
	
	/**
	 * Returns 0 for an empty field; otherwise it parses the text as is.
	 */
	public int getAverageMileageEntry() {
		int result = 0;

		String mileageText = mAverageMileage.getText().toString();

		if (mileageText.length() > 0) {
			result = Integer.parseInt(mileageText);
		}

		return result;
	}

	/**
	 * Positions 0 and 1 map to themselves; any other position, including
	 * AdapterView.INVALID_POSITION (-1) when nothing is selected, maps to 2.
	 */
	public int getAverageMileageUnitEntry() {
		switch (mMileageUnits.getSelectedItemPosition()) {
		case 0:
			return 0;
		case 1:
			return 1;
		default:
			return 2;
		}
	}
	
	/**
	 * Upper limit that validate applies to the average mileage, picked by unit code: 0 allows
	 * 5000, 1 allows 20000, and any other code allows 240000.
	 */
	public int getMaximumAverageMileageEntry(){
		
		switch (getAverageMileageUnitEntry()) {
		case 0:
			return 5000;
		case 1:
			return 20000;
		default:
			return 240000;
		}
		
	}

	public String getNickNameEntry() {
		return mNickName.getText().toString();
	}

	public String getVinEntry() {
		return mVin.getText().toString();
	}
	
	/**
	 * A null year or one shorter than three characters becomes "XXXX" before conversion; for
	 * example "95" becomes "XXXX".
	 */
	private String formatYearMake(String year, String make) {
		if(year == null || year.length() < 3){
			year = "XXXX";
		}
		
		return UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), year, make);
	}

	/**
	 * Make, model, year and engine come from the options, and everything else comes from the
	 * current inputs. No validation runs here, and both the options and the view must already
	 * exist.
	 */
	public Vehicle toVehicle() {
		Vehicle vehicle = new Vehicle();

		vehicle.setMake(mOptions.getMake());
		vehicle.setModel(mOptions.getModel());
		vehicle.setYear(mOptions.getYear());
		vehicle.setEngine(mOptions.getEngine());

		vehicle.getDataBlock().setVIN(getVinEntry());
		vehicle.setNickName(getNickNameEntry());
		vehicle.setMileage(getMileageEntry());
		vehicle.setAverageMiles(getAverageMileageEntry());
		vehicle.setAverageMilesUnit(getAverageMileageUnitEntry());
		vehicle.setReminders(mRemindersToggle.isChecked());

		return vehicle;
	}

	// /
	// Clicking Related Events
	// /

	private void enableButtonsByLimitedValidation() {
		// A half check: the edit VIN may be empty but must be valid if typed, while the VIN-add
		// field must always hold a valid VIN. The single result drives all three buttons whether
		// or not they are visible.
		boolean enable = true;

		// do a half validation check
		if (mValidateEditRequired) {
			Editable text = mVin.getText();
			if(text.length() != 0 && !isValidVINText(text)){
				enable = false;
			}
		}

		if (mValidateVinAddRequired) {
			if (!(enable && isValidVINText(mVinAdd.getText())))
				enable = false;
		}

		mVinAddButton.setEnabled(enable);
		mFinishedButton.setEnabled(enable);
		mContinueButton.setEnabled(enable);
	}

	private boolean isValidVINText(CharSequence text) {
		return VINValidator.validate(text.toString());
	}

	/**
	 * Checks the edit group, then the VIN-add group, then the mileage group, all adding to one
	 * list of messages. Any error sets the result to false, and every message is toasted as one
	 * newline-joined message.
	 */
	public boolean validate() {
		Resources res = getResources();
		ArrayList<String> messages = new ArrayList<String>(4);
		boolean success = true;

		if (mValidateEditRequired) {
			final String mileageEditValue = mOdometer.getText().toString();
			final String vinEditValue = mVin.getText().toString();
			final String nickNameEditValue = mNickName.getText().toString();

			// These checks form a chain, so only the first failure is reported. The length cap
			// rejects ten or more characters, for example "1234567890".
			if(!StringUtils.isValidMileage(mileageEditValue)){
				messages.add(res
						.getString(R.string.SID_MSG_INVALID_MILEAGE));
				success = false;
			} else if (mileageEditValue.length() > 9) {
				// mileage is too much.
				messages.add(res.getString(R.string.SID_MSG_MILEAGE_LIMIT));
				success = false;
			} else if (vinEditValue.length() > 0
					&& !VINValidator.validate(vinEditValue)) {
				messages.add(res.getString(R.string.SID_MSG_INVALID_VIN));
				success = false;
			}

			// The listener is asked only when no message has been gathered yet. The true flag
			// marks the edit VIN, and any message the listener appends fails validation.
			if(mListener != null && messages.size() == 0){
				mListener.onValidateVin(messages, true, vinEditValue);
				if(messages.size() > 0){
					success = false;
				}
			}
			
			// Filling in the default name adds a message but keeps the result true. That message
			// is still toasted, and it also stops the VIN-add group from consulting the listener.
			if(nickNameEditValue.length() == 0 && success){
				// successful edit, but nickname is empty. Assign the default name.
				messages.add(res.getString(R.string.SID_MSG_NAME_DEFAULTED));
				mNickName.setText(mDefaultName.getText());
			}
		}

		if (mValidateVinAddRequired) {
			String vinAddEditValue = mVinAdd.getText().toString();

			if (!VINValidator.validate(vinAddEditValue)) {
				messages.add(res.getString(R.string.SID_MSG_INVALID_VIN));
				success = false;
			}
			
			if(mListener != null && messages.size() == 0){
				mListener.onValidateVin(messages, false, vinAddEditValue);
				if(messages.size() > 0){
					success = false;
				}
			}
		}

		// Snapshot of the count so the mileage group fails only on messages it adds itself. A
		// "name defaulted" notice gathered earlier does not fail the mileage check.
		final int messagesBeforeMileage = messages.size();
		if (mValidateMileageRequired) {
			
			// The current mileage is checked only while visible, which is not the case when Remove
			// is also enabled.
			if(mCurrentMileage.getVisibility() == View.VISIBLE){
				if(!StringUtils.isValidMileage(mCurrentMileage.getEditableText().toString())){
					messages.add(res
						.getString(R.string.SID_MSG_INVALID_MILEAGE));
				}
			}

			String averageEditValue = mAverageMileage.getEditableText()
					.toString();

			// The numeric check comes first so that parseInt only sees digits; the value must then
			// be between 0 and the unit's limit. For example, 6000 with unit code 0 exceeds 5000
			// and is rejected.
			if (!StringUtils.isNumericOnly(averageEditValue)) {
				messages.add(res
						.getString(R.string.SID_MSG_INVALID_AVG_MILEAGE));
			} else {
				
				final int averageEditInt = Integer.parseInt(averageEditValue);

				if (averageEditInt < 0
						|| averageEditInt > getMaximumAverageMileageEntry()) {
					messages.add(res
							.getString(R.string.SID_MSG_INVALID_AVG_MILEAGE));
				}
			}
			
			if(messages.size() > messagesBeforeMileage){
				success  = false;
			}
		}

		// Also runs when validation succeeded with only the name-defaulted notice, so that notice
		// is shown too.
		if (messages.size() > 0) {
			StringBuilder builder = new StringBuilder();
			int i = 0;

			for (String message : messages) {
				if (i > 0) {
					builder.append("\n");
				}
				builder.append(message);
				i++;
			}

			// show a *nice* error message, that is not a dialogue.
			Toast.makeText(getActivity(), builder.toString(), Toast.LENGTH_SHORT)
					.show();
		}

		return success;
	}

	/**
	 * Uses the given view's window token, so the view must be attached; getActivity() must also be
	 * non-null.
	 */
	private void closeSoftKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The driver turns the clicked row position into the selection index the listener expects.
		// It is used without a null check, so Selection pages need a driver.
		ListViewDriver driver = mOptions.getListViewDriver();
		
		// shut the keyboard
		closeSoftKeyBoard(mSearchEditText);
		
		// The list is disabled when the listener asks for it, which blocks repeat taps until it is
		// enabled again.
		if (mListener != null && mListener.isWizardSelectionOn()) {
			mListView.setEnabled(!mListener.disableWizardPageOnSelection());
			mListener.onWizardSelection(driver.getLeoSelectionIndex(position));
		}

	}
	
	public void disableSelection(){
		mListView.setEnabled(false);
	}

	// Button Events

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The nickname clear button only empties the field; its watcher then hides the button.
		case R.id.btn_wizard_clear_nickname:
			onClearClick();
			break;
		case R.id.btn_wizard_add_vin:
			onVinAddClick();
			break;
		case R.id.btn_wizard_back:
			onBackClick();
			break;
		case R.id.btn_wizard_close:
			closeWizard(false);
			break;
		case R.id.btn_wizard_done:
			onExitClick();
			break;
		case R.id.btn_wizard_finished:
			onFinishedClick();
			break;
		case R.id.btn_wizard_remove:
			onRemoveClick();
			break;
		case R.id.btn_wizard_continue:
			onContinueClick();
			break;
		}
	}

	private void onClearClick() {
		mNickName.setText("");
	}

	/**
	 * Runs both from the add button and automatically from applyOptions when the VIN-add field is
	 * pre-filled.
	 */
	private void onVinAddClick() {
		closeSoftKeyBoard(mVinAdd);

		if (validate() && mListener != null) {
			mListener.onValidVinEntered(mVinAdd.getText().toString());
		}
	}

	private void onFinishedClick() {
		closeSoftKeyBoard(this.getView());

		if (validate() && mListener != null) {
			mListener.onWizardFinished();
		}
	}

	private void onContinueClick() {
		closeSoftKeyBoard(this.getView());

		if (validate() && mListener != null) {
			mListener.onAverageMileageEntered(getMileageEntry(), getAverageMileageEntry(),
					getAverageMileageUnitEntry());
		}
	}

	/**
	 * Unlike finish and continue, removing skips validation.
	 */
	private void onRemoveClick() {
		
		closeSoftKeyBoard(this.getView());

		if (mListener != null) {
			mListener.onWizardRemove();
		}
	}

	/**
	 * Goes back without validation and leaves the keyboard open.
	 */
	private void onBackClick() {
		if (mListener != null) {
			mListener.onWizardBack();
		}
	}

	/**
	 * The Done path closes only after validation and passes true; the close button calls
	 * closeWizard(false) directly and skips validation.
	 */
	private void onExitClick() {
		
		if (validate()) {
			closeWizard(true);
		}
	}
	
	final void closeWizard(boolean validate){
		closeSoftKeyBoard(this.getView());

		if (mListener != null) {
			mListener.onWizardExit(validate);
		}
	}

	// /
	// OnSearchListener
	// /

	@Override
	public void search(String filter) {
		// The filter goes to the driver, which is used without a null check, so a Search page
		// needs a driver in its options.
		ListViewDriver driver = mOptions.getListViewDriver();
		driver.search(mListView, filter);
	}

	// /
	// TextWatcher
	// /
	@Override
	public void afterTextChanged(Editable s) {
		// Shared by every field this fragment watches: each edit re-runs the button check and
		// marks the page dirty.
		enableButtonsByLimitedValidation();
		if (mListener != null) {
			mListener.onPageIsDirty();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// /
	// OnItemSelectedListener
	// /
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Any change of the unit selection marks the page dirty.
		if (mListener != null) {
			mListener.onPageIsDirty();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Clearing the selection also counts as a change.
		if (mListener != null) {
			mListener.onPageIsDirty();
		}

	}

	// /
	// OnCheckedChangeListener
	// /
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggling reminders marks the page dirty.
		if (mListener != null) {
			mListener.onPageIsDirty();
		}
	}

}
