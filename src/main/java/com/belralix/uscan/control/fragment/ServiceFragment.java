/*
 * Drives a vehicle service screen with two lists, upcoming plan groups and past record groups,
 * plus a detail panel and an edit panel layered over them. Data arrives through update from the
 * domain data manager, which this fragment registers with on create and on resume and leaves on
 * pause; update builds both adapters, and setListAdapter picks one from the radio group. Tapping a
 * group fills the detail panel, the action or add button opens the edit panel, and saving
 * validates the input, may ask for confirmation, then runs a background task that records the
 * service and forces a refresh. Back presses close the edit panel first, then the detail panel.
 */
package com.belralix.uscan.control.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.adapter.ServicePlanEntryListAdapter;
import com.belralix.uscan.control.adapter.ServicePlanGroupListAdapter;
import com.belralix.uscan.control.adapter.ServiceRecordGroupListAdapter;
import com.belralix.uscan.control.adapter.ServiceRecordListAdapter;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.interfaces.OnBackPressedListener;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.ServicePlanSubDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.model.ServiceRecordGroup;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.StringUtils;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ServiceFragment 
extends TabContentShellFragment
implements ServicePlanGroupListAdapter.Callbacks, 
ServiceRecordGroupListAdapter.Callbacks, 
OnBackPressedListener, RefreshShowHideFragment, 
DomainDataManagerDelegate
{

	protected TextView mHeaderDisplay;
	protected TextView mHeaderAdditionalDisplay;
	protected TextView mSubHeaderDisplay;
	protected ImageView mToggleDisplay;

	protected ListView mListView;
	protected TextView mEditMileage;
	protected TextView mMileageDisplay;
	protected View mBlockerView;
	protected RadioGroup mServiceTypeGroup;
	protected RadioButton mServiceUpcomingRadioButton;
	protected TextView mEmptyDisplay;
	protected TextView mDetailTitleDisplay;
	protected TextView mDetailTextDisplay;
	protected View mServiceDetailView;
	protected View mServiceEditView;
	protected EditText mServiceEditMileage;
	protected EditText mServiceEditNotes;
	protected Button mServiceActionButton;
	protected ListView mDetailsListView;
	protected Button mServiceSaveButton;
	protected TextView mEditDateDisplay;
	protected TextView mEditTitle;
	protected EditText mEditTitleEdit;

	protected ImageButton mAddButton;

	/**
	 * Stays -1 until onStop stores a mileage, so onStart skips its change check on the first
	 * start.
	 */
	private int mLastKnownOdometer = -1;
	/**
	 * Starts at -1, so the first successful update treats the selected vehicle as new and closes
	 * any open panels, unless the vehicle id is itself -1.
	 */
	private int mLastKnownSelectedVehicle = -1;
	private ServicePlanSubDomain mDomain;
	/**
	 * Set when update arrives before the header views exist; finalizeInflate then replays update
	 * with the stored mDomain.
	 */
	private boolean mUpdateOnFinalizeInflate;
	private ServiceRecordGroupListAdapter mServiceRecordAdapter;
	private ServicePlanGroupListAdapter mServicePlanAdapter;
	/**
	 * Selection state read by showEditService and recordService: a plan group alone means plan
	 * details, a record group alone means an existing record, and both null means a new custom
	 * service.
	 */
	private ServicePlanGroup mCurrentPlanGroup;
	private ServiceRecordGroup mCurrentRecordGroup;
	private ServicePlanSubDomain.Data mData;
	/**
	 * True only between onPause and onResume, so the delegate is registered again only after it
	 * was removed, never twice.
	 */
	private boolean mRegisterDataDomainOnResume;
	/**
	 * Filled by showEditService, changed by the date picker, and read by recordService, so it must
	 * be set before the date button or save button is used.
	 */
	private Date mEditServiceDate;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate registers directly; later resumes re-register only if onPause removed the
		// delegate.
		RegisterDataDomainDelegate();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stores the mileage at stop so onStart can tell whether it changed in the meantime.
		if (mData != null && mData.getSelectedVehicle() != null)
		{
			mLastKnownOdometer = mData.getSelectedVehicle().getMileage();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes only when a mileage was stored and differs now, e.g. stored 42000 and now
		// 42150 calls doRefresh(false); an unchanged 42000 does nothing.
		if (mData != null 
				&& mData.getSelectedVehicle() != null 
				&& mLastKnownOdometer >= 0
				&& mLastKnownOdometer != mData.getSelectedVehicle().getMileage())
		{
			doRefresh(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UnRegisterDataDomainDelegate();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRegisterDataDomainOnResume)
		{
			RegisterDataDomainDelegate();
		}
	}

	private void RegisterDataDomainDelegate() {
		DomainDataManager dataManager = 
				DomainDataManager.getDomainDataManager(getActivity());
		dataManager.registerSubDomainDelegate("VehicleProfileDataDomain", this);
		mRegisterDataDomainOnResume = false;
	}
	
	private void UnRegisterDataDomainDelegate() {
		DomainDataManager dataManager = 
				DomainDataManager.getDomainDataManager(getActivity());
		dataManager.unRegisterSubDomainDelegate("VehicleProfileDataDomain", this);
		mRegisterDataDomainOnResume = true;
	}

	@Override
	protected int getHeaderLayoutId() 
	{
		return R.layout.template_diagnostics_header;
	}

	@Override
	protected void postInflateHeaderLayout(View header) 
	{
		mHeaderDisplay = (TextView)header.findViewById(R.id.text_diagnostics_header);
		mHeaderAdditionalDisplay = (TextView)header.findViewById(R.id.text_diagnostics_header_additional);
		mSubHeaderDisplay = (TextView)header.findViewById(R.id.text_diagnostics_subheader);
		mToggleDisplay = (ImageView)header.findViewById(R.id.image_toggle_diagnostics_header);
		mAddButton = (ImageButton)header.findViewById(R.id.btn_diagnostics_header_info);

		// The toggle image is hidden, and the info button slot is reused as an add button with the
		// system add icon.
		mToggleDisplay.setVisibility(View.GONE);
		mAddButton.setImageResource(android.R.drawable.ic_menu_add);
		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing both groups makes showEditService open a blank custom entry with an
				// editable title.
				mCurrentPlanGroup = null;
				mCurrentRecordGroup = null;
				showEditService();
			}
		});
		
		mSubHeaderDisplay.setText(getResources().getString(R.string.SID_HEADER_SERVICE_SCHEDULE));

		if (!SharedPreferencesStore.getStore(getActivity()).getMotorAccepted())
		{
			mAddButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getSubHeaderLayoutId() 
	{
		return 0;
	}

	@Override
	protected void postInflateSubHeaderLayout(View header) 
	{
		// nothing
	}

	@Override
	protected int getActionLayoutId() 
	{
		return 0;
	}

	@Override
	protected int getActionMarginTopOffset()
	{
		return 0;
	}

	@Override
	protected void postInflateActionLayout(View action)
	{
		// nothing
	}

	@Override
	protected int getContentLayoutId() 
	{
		return R.layout.template_service_content;
	}

	@Override
	protected boolean shadowDividerIsEnabled()
	{
		return true;
	}

	@Override
	protected void postInflateContentLayout(View content) 
	{
		mListView = (ListView)content.findViewById(R.id.service_list);
		mEditMileage = (TextView)content.findViewById(R.id.service_mileage_edit);
		mMileageDisplay = (TextView)content.findViewById(R.id.service_mileage_value);
		mBlockerView = content.findViewById(R.id.service_never_connected);
		mServiceTypeGroup = (RadioGroup)content.findViewById(R.id.service_type);
		mServiceUpcomingRadioButton = (RadioButton)content.findViewById(R.id.service_radio_upcoming);
		mEmptyDisplay = (TextView)content.findViewById(android.R.id.empty);
		mDetailTitleDisplay = (TextView)content.findViewById(R.id.service_detail_title);
		mDetailTextDisplay = (TextView)content.findViewById(R.id.service_detail_text);
		mServiceDetailView = content.findViewById(R.id.service_detail_container);
		mServiceEditView = content.findViewById(R.id.service_edit_container);
		mServiceEditMileage = (EditText)content.findViewById(R.id.service_edit_mileage);
		mServiceEditNotes = (EditText)content.findViewById(R.id.service_edit_notes);
		mEditDateDisplay = (TextView)content.findViewById(R.id.service_edit_date_value);
		mEditTitle = (TextView)content.findViewById(R.id.service_edit_title);
		mEditTitleEdit = (EditText)content.findViewById(R.id.service_edit_title_edit);

		mServiceActionButton = (Button)content.findViewById(R.id.service_detail_action);
		mDetailsListView = (ListView)content.findViewById(R.id.service_detail_entry_list);

		View empty = content.findViewById(android.R.id.empty);
		// ListView shows this view whenever its adapter is null or empty.
		mListView.setEmptyView(empty);

		mEditMileage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				editMileage();
			}
		});

		// Switching between upcoming and history only swaps the adapter; no data is reloaded.
		mServiceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				setListAdapter();
			}
		});

		mServiceActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				showEditService();
			}
		});

		mServiceSaveButton = (Button)content.findViewById(R.id.service_edit_save);
		mServiceSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recordService();
			}
		});

		TextView editDate = (TextView)content.findViewById(R.id.service_edit_date_button);
		editDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editServiceDate();
			}

		});

		if (!SharedPreferencesStore.getStore(getActivity()).getMotorAccepted())
		{
			View noEula = content.findViewById(R.id.service_eula_not_agreed);
			noEula.setVisibility(View.VISIBLE);
		}

	}

	private void editMileage()
	{
		// Mileage is not edited in this fragment; the request is passed on through
		// broadcastSetScreenIntent.
		broadcastSetScreenIntent(4);
	}

	@Override
	protected void finalizeInflate(View v, LayoutInflater inflater)
	{
		// Replays an update that arrived before the header and content views were inflated.
		if (mUpdateOnFinalizeInflate)
		{
			update(mDomain);
		}
	}

	@Override
	public String getDataDomainKey() 
	{
		return "ServicePlanDataDomain";
	}

	@Override
	public void update(KeyedDataDomain<?> domain) 
	{
		// The domain must be a ServicePlanSubDomain, or the cast throws ClassCastException.
		mDomain = (ServicePlanSubDomain)domain;
		mData = mDomain.getData();
		Vehicle selectedVehicle = mData.getSelectedVehicle();

		// While recalculating, the plan list gets an empty adapter so the empty view shows the
		// loading text; the record adapter is left as it was.
		if (isRecalculating())
		{
			mServicePlanAdapter = new ServicePlanGroupListAdapter(getActivity(), new ArrayList<ServicePlanGroup>(), this);
			setListAdapter();
		}
		else if (mDomain.getResultState() && mHeaderDisplay != null)
		{
			mHeaderDisplay.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), selectedVehicle.getYear(), selectedVehicle.getMake()));
			mHeaderAdditionalDisplay.setText(selectedVehicle.getNickName());
			mMileageDisplay.setText(StringUtils.formatMileage(selectedVehicle.getMileage()));

			List<ServicePlanGroup> groups = mData.getServicePlanGroups();
			mServicePlanAdapter = new ServicePlanGroupListAdapter(getActivity(), groups, this);

			List<ServiceRecordGroup> recordGroups = mDomain.groupServiceRecords(selectedVehicle.getServiceRecords());
			// Record groups are shown in their natural ordering, not the order the domain returned
			// them.
			Collections.sort(recordGroups);

			mServiceRecordAdapter = new ServiceRecordGroupListAdapter(getActivity(), recordGroups, this);

			// The blocker overlay covers the list until a dongle has connected.
			mBlockerView.setVisibility(SharedPreferencesStore.getStore(getActivity()).getDongleConnected() ? View.GONE : View.VISIBLE);

			// The due count drives the radio label, e.g. 3 is formatted into service_upcoming,
			// while 0 uses the label without a count.
			int count = mServicePlanAdapter.getDueCount();
			if (count == 0)
			{
				mServiceUpcomingRadioButton.setText(R.string.service_upcoming_nocount);
			}
			else
			{
				String text = String.format(getString(R.string.service_upcoming), count);
				mServiceUpcomingRadioButton.setText(text);
			}

			setListAdapter();

			// Panels close only when the selected vehicle changes, so repeated updates for the
			// same vehicle keep an open detail or edit panel.
			if (mLastKnownSelectedVehicle != selectedVehicle.getId())
			{
				mLastKnownSelectedVehicle = selectedVehicle.getId();
				hideDetailViews();
			}
		}
		else
		{
			mUpdateOnFinalizeInflate = true;
		}
	}

	protected boolean isRecalculating()
	{
		// True while the profile domain or its plan subdomain is executing, or while the selected
		// vehicle is flagged to recalculate its plan; the null checks cover calls before the first
		// update.
		DomainDataManager dataManager = DomainDataManager.getDomainDataManager(getActivity());
		KeyedDataDomain<?> profileDomain = dataManager.getDataDomain("VehicleProfileDataDomain");
		KeyedDataDomain<?> planDomain = profileDomain.getSubDomain(getDataDomainKey());
		
		return 	profileDomain.getIsExecuting()
				|| planDomain.getIsExecuting() 
				|| (mData != null 
				    && mData.getSelectedVehicle() != null
				    && mData.getSelectedVehicle().getRecalculateServicePlan());
	}

	protected void setListAdapter()
	{
		// The checked radio button decides both the empty text and which adapter is shown.
		boolean upcoming = mServiceTypeGroup.getCheckedRadioButtonId() == R.id.service_radio_upcoming;

		int resId = 0;
		if (this.isRecalculating())
		{
			resId = R.string.service_schedule_loading;
		}
		else
		{
			resId = upcoming ? R.string.service_schedule_not_available : R.string.service_no_history;
		}

		mEmptyDisplay.setText(resId);

		// The record adapter can still be null before the first successful update; ListView
		// accepts a null adapter and shows the empty view.
		mListView.setAdapter(upcoming ? mServicePlanAdapter : mServiceRecordAdapter);
	}

	@Override
	public void refreshOnBackstack() 
	{
		// nothing
	}

	@Override
	public final void refreshOnShow()
	{
		doRefresh(false);
	}

	private void doRefresh(boolean force)
	{
		// With force false and a ready result, the cached domain is applied at once; otherwise the
		// profile domain is reloaded and the outcome arrives later through update.
		DomainDataManager dataManager = 
				DomainDataManager.getDomainDataManager(getActivity());

		KeyedDataDomain<?> profileDomain = 
				dataManager.getDataDomain("VehicleProfileDataDomain");

		KeyedDataDomain<?> dataDomain = profileDomain.getSubDomain(getDataDomainKey());
		if (dataDomain.getResultState() && !force)
		{
			update(dataDomain);
		}
		else
		{
			dataManager.refreshData("VehicleProfileDataDomain", true);
		}
	}

	@Override
	public void servicePlanGroupClicked(ServicePlanGroup group) 
	{
		// A tap opens the plan details, while a long tap below skips straight to the edit panel
		// with this plan preset.
		this.mCurrentPlanGroup = group;
		this.mCurrentRecordGroup = null;
		showServiceDetails();
	}

	@Override
	public void servicePlanGroupLongClicked(ServicePlanGroup group) 
	{
		this.mCurrentPlanGroup = group;
		this.mCurrentRecordGroup = null;
		showEditService();
	}

	@Override
	public void serviceRecordGroupClicked(ServiceRecordGroup group) 
	{
		this.mCurrentPlanGroup = null;
		this.mCurrentRecordGroup = group;

		// Date, mileage and notes come from the first record, so the group must not be empty.
		String text = String.format(
				getActivity().getString(R.string.service_completed_detail), 
				StringUtils.formatServiceDate(group.getDate()),
				StringUtils.formatMileage(group.get(0).getMileage()));

		String notes = group.get(0).getNotes();
		if (notes != null && notes.length() > 0)
		{
			// Non-empty notes are appended on a new line after trimming.
			text = text.concat("\nNotes:"+notes.trim());
		}

		mDetailTitleDisplay.setText(group.getDescription(mDetailTitleDisplay.getResources()));
		mDetailTextDisplay.setText(text);
		// The same action button then opens showEditService, which loads this record's values
		// because mCurrentRecordGroup is set.
		mServiceActionButton.setText(R.string.edit_button);

		mDetailsListView.setAdapter(new ServiceRecordListAdapter(getActivity(), group.getEntries()));
		mServiceDetailView.setVisibility(View.VISIBLE);
		mAddButton.setVisibility(View.GONE);

	}

	@Override
	public boolean onBackPressed() 
	{
		// Returning true consumes the back press; false lets the host handle it.
		if (hideDetailViews())
			return true;

		return false;
	}

	/**
	 * Closes one layer per call, edit panel before detail panel, and reports whether anything was
	 * closed.
	 */
	private boolean hideDetailViews()
	{
		if (mServiceEditView.getVisibility() == View.VISIBLE)
		{
			mServiceEditView.setVisibility(View.GONE);

			// The add button comes back only if no detail panel is still open under the edit
			// panel.
			if (mServiceDetailView.getVisibility() == View.VISIBLE)
				mAddButton.setVisibility(View.GONE);
			else
				mAddButton.setVisibility(View.VISIBLE);

			return true;
		}
		else if (mServiceDetailView.getVisibility() == View.VISIBLE)
		{
			mServiceDetailView.setVisibility(View.GONE);
			mAddButton.setVisibility(View.VISIBLE);
			// Selection is cleared only when the detail panel closes; closing just the edit panel
			// keeps it, so the detail panel still matches.
			mCurrentRecordGroup = null;
			mCurrentPlanGroup = null;
			return true;
		}

		return false;
	}

	private void editServiceDate() {
		DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar cal = Calendar.getInstance();
				// Calendar.getInstance carries the current time of day, and set changes only the
				// date, so the picked date keeps the current clock time.
				cal.set(year, monthOfYear, dayOfMonth);
				mEditServiceDate = cal.getTime();
				mEditDateDisplay.setText(StringUtils.formatServiceDate(mEditServiceDate));
			}

		};

		Calendar cal = Calendar.getInstance();
		// Relies on showEditService having set mEditServiceDate, since the date button sits in the
		// edit panel.
		cal.setTime(mEditServiceDate);
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), onDateSet, 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		datePicker.show();
	}

	private void showServiceDetails() {

		// A plan group's description is a string resource id, as its use with getString in
		// showEditService also shows.
		mDetailTitleDisplay.setText(mCurrentPlanGroup.getDescription());
		mDetailTextDisplay.setText(StringUtils.formatServiceNextDueText(getActivity(), mCurrentPlanGroup));
		mDetailsListView.setAdapter(new ServicePlanEntryListAdapter(getActivity(), mCurrentPlanGroup.getEntries()));
		// The action button becomes Complete; pressing it opens the edit panel with this plan
		// group preset.
		mServiceActionButton.setText(R.string.SID_HEADER_COMPLETE);
		mAddButton.setVisibility(View.GONE);
		mServiceDetailView.setVisibility(View.VISIBLE);
	}

	private void showEditService() {

		// A new entry defaults to now and the vehicle's current mileage; an existing record
		// reloads its date and its first record's mileage and notes.
		mEditServiceDate = mCurrentRecordGroup == null ? new Date(): mCurrentRecordGroup.getDate();

		int mileage = mCurrentRecordGroup == null ? 
				mData.getSelectedVehicle().getMileage() :
					mCurrentRecordGroup.get(0).getMileage();

		mServiceEditMileage.setText(String.valueOf(mileage));
		mEditDateDisplay.setText(StringUtils.formatServiceDate(mEditServiceDate));

		mServiceEditView.setVisibility(View.VISIBLE);
		mAddButton.setVisibility(View.GONE);

		mServiceEditNotes.setText(mCurrentRecordGroup == null ? "" : mCurrentRecordGroup.get(0).getNotes());
		// The save label tells a new record apart from an update to an existing one.
		mServiceSaveButton.setText(mCurrentRecordGroup == null ? R.string.record_service_new : R.string.record_service_existing);

		// A free title is typed only for a custom service; otherwise the fixed title is shown, and
		// INVISIBLE keeps the edit field's layout space.
		if ((mCurrentPlanGroup == null && mCurrentRecordGroup == null))
		{
			mEditTitle.setVisibility(View.GONE);
			mEditTitleEdit.setVisibility(View.VISIBLE);
			mEditTitleEdit.setText("");
		}
		else
		{
			mEditTitleEdit.setVisibility(View.INVISIBLE);
			mEditTitle.setVisibility(View.VISIBLE);

			Resources r = mEditTitle.getResources();
			String text = mCurrentRecordGroup == null ? 
					r.getString(mCurrentPlanGroup.getDescription()) :
						mCurrentRecordGroup.getDescription(r);

					mEditTitle.setText(text);
		}
	}

	private void recordService()
	{
		// Checks run in order: mileage format, date not in the future, then a title for custom
		// services; each failure shows a toast and keeps the panel open.
		String mileageTxt = mServiceEditMileage.getText().toString();
		if (!StringUtils.isValidMileage(mileageTxt))
		{
			Toast.makeText(getActivity(), 
					getString(R.string.SID_MSG_INVALID_MILEAGE), 
					Toast.LENGTH_SHORT).show();
			return;
		}

		// maxCal is the end of today, so any time today passes and tomorrow fails, e.g. picking
		// tomorrow at 10:00 is rejected.
		Calendar maxCal = Calendar.getInstance();
		maxCal.set(Calendar.HOUR_OF_DAY, 23);
		maxCal.set(Calendar.MINUTE, 59);
		maxCal.set(Calendar.SECOND, 59);

		if (mEditServiceDate.after(maxCal.getTime()))
		{
			Toast.makeText(getActivity(), 
					getString(R.string.SID_MSG_INVALID_DATE), 
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A custom service is wrapped in a new plan group dated to the service date, holding one
		// entry with the typed title.
		ServicePlanGroup group = mCurrentPlanGroup;
		if (mCurrentPlanGroup == null && mCurrentRecordGroup == null)
		{
			String title = mEditTitleEdit.getText().toString();
			if (title.length() == 0)
			{
				Toast.makeText(getActivity(), 
						getString(R.string.service_title_required), 
						Toast.LENGTH_SHORT).show();
				return;
			}

			group = new ServicePlanGroup(mEditServiceDate);
			ServicePlanEntry entry = new ServicePlanEntry(mEditServiceDate, title, "", "");
			group.add(entry);
		}

		// Parsing follows isValidMileage, which is relied on to accept only text that parses as an
		// int.
		final int miles = Integer.parseInt(mileageTxt);
		final int current = mData.getSelectedVehicle().getMileage();
		final ServicePlanGroup finalGroup = group;
		final String notes = mServiceEditNotes.getText().toString();

		// The vehicle mileage is raised only when the entered value is higher, e.g. current 40000
		// and entered 41200 gives true, while 39000 gives false.
		final boolean mileageChanged = miles > current;
		final boolean changeMileage = mileageChanged;

		// A jump of 5000 or more miles needs confirmation, as it resets the service history
		if (miles < current + 5000){
			// With current 40000, an entry of 44999 is recorded here without a reset, while 45000
			// goes to the confirmation dialog.
			recordService(finalGroup, miles, notes, changeMileage, false);
			return;
		}

		UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener listener =
				new UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener() {

			@Override
			public void cancel() {}

			@Override
			public void acceptDeclineDialogDismissed(
					UScanAcceptDeclineDialogFragment dialog,
					boolean accepted) {

				// Declining records nothing and leaves the edit panel open with its values.
				if (accepted)
				{
					recordService(finalGroup, miles, notes, changeMileage, true);
				}
			}
		};

		((UScanActivityBase)getActivity()).showAcceptDeclineDialog(R.string.mileage_change_will_reset, "", listener);
	}

	private void recordService(ServicePlanGroup finalGroup, final int miles,
			final String notes, final boolean changeMileage, final boolean reset) {

		// The task captures the current record group and mEditServiceDate now; the panels close
		// and the success toast shows before the background work has finished.
		new RecordServiceTask(mCurrentRecordGroup, finalGroup,
				miles, mEditServiceDate, notes, changeMileage, reset)
		.execute((Void) null);
		mServiceDetailView.setVisibility(View.GONE);
		mServiceEditView.setVisibility(View.GONE);
		mAddButton.setVisibility(View.VISIBLE);
		mCurrentPlanGroup = null;
		hideKeyboard();
		Toast.makeText(getActivity(), 
				getString(R.string.service_recorded), 
				Toast.LENGTH_SHORT).show();
	}

	private void hideKeyboard()
	{
		// The keyboard is hidden through the window of the action button, which shares a window
		// with the edit fields.
		InputMethodManager imm = (InputMethodManager)mServiceActionButton.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mServiceActionButton.getWindowToken(), 0);
	}

	/**
	 * Shared row styling for the list adapters: Due and Overdue replace the background and text
	 * colors, and any other status keeps impBackgroundColor, used here as a drawable resource id.
	 */
	public static void setViewColorsBasedOnStatus(Context context, ServicePlanEntry.Status status, int impBackgroundColor, View listRow, TextView title, TextView headerDisplay) {

		int backgroundResId = impBackgroundColor;
		int titleResId;
		int textResId;

		switch(status){
		case Due:
			backgroundResId = R.drawable.selector_service_due;
			titleResId = R.color.selector_service_due_title;
			textResId = R.color.selector_service_due_text;
			break;
		case Overdue:
			backgroundResId = R.drawable.selector_service_overdue;
			titleResId = R.color.selector_service_overdue_title;
			textResId = R.color.selector_service_overdue_text;
			break;
		default:
			titleResId = R.color.selector_service_normal_title;
			textResId = R.color.selector_service_normal_text;
			break;
		}

		listRow.setBackgroundDrawable(context.getResources().getDrawable(backgroundResId));
		title.setTextColor(context.getResources().getColorStateList(titleResId));
		headerDisplay.setTextColor(context.getResources().getColorStateList(textResId));
	}


	/**
	 * Holds copies of the inputs so later changes to the fragment's selection fields do not alter
	 * the record being saved.
	 */
	private class RecordServiceTask extends AsyncTask<Void, Void, Void>
	{
		private ServicePlanGroup planGroup;
		private ServiceRecordGroup recordGroup;
		private int miles;
		private Date date;
		private String notes;
		private boolean changeMileage;
		private boolean resetHistory;

		public RecordServiceTask 
		(
				ServiceRecordGroup recordGroup,
				ServicePlanGroup group, int miles,
				Date date, String notes, boolean changeMileage, 
				boolean resetHistory
				)
		{
			this.planGroup = group;
			this.recordGroup = recordGroup;
			this.miles = miles;
			this.date = date;
			this.notes = notes;
			this.changeMileage = changeMileage;
			this.resetHistory = resetHistory;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// Runs off the main thread and reads the outer fragment's activity and selected
			// vehicle at that moment.
			mDomain.recordService(
					getActivity(), 
					mData.getSelectedVehicle(), 
					recordGroup,
					planGroup, 
					miles, 
					date, 
					notes, 
					changeMileage, 
					resetHistory);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Forces a reload so the plan and history reflect the new record instead of the cached
			// result.
			doRefresh(true);
		}
	}

}
