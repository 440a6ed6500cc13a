/*
 * Shows the selected vehicle's activity log as a list under a header with the vehicle's year, make
 * and nickname, and passes a tapped entry to navigateToDiagnostics. Data comes from the
 * DomainDataManager domain keyed by getDataDomainKey. refreshOnShow either renders a domain that
 * is already ready or asks the manager for a refresh, and update, the delegate callback, renders
 * whenever the domain's result state is true. The fragment is a registered delegate from onCreate
 * until onPause, and again from onResume on. Data can arrive before the list view exists, so
 * setDataAndUpdateUI holds on to the domain and finalizeInflate replays it once the content is
 * inflated.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.ActivityLogListAdapter;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.ActivityLogDataDomain;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;

import java.util.List;

public class ActivityLogFragment extends TabContentShellFragment
											implements AdapterView.OnItemClickListener,
														RefreshShowHideFragment,
														DomainDataManagerDelegate {
	private ActivityLogListAdapter mAdapter;
	private ActivityLogDataDomain mDataDomain;
	
	/**
	 * UI
	 */
	protected TextView mHeaderDisplay;
	protected TextView mHeaderAdditionalDisplay;
	protected TextView mSubHeaderDisplay;
	protected ImageButton mInfoButton;
	protected ImageView mToggleDisplay;
	protected ListView mListView;
		
	/**
	 * State
	 */
	private boolean mRegisterDataDomainOnResume;	
	/**
	 * Timestamp of the data rendered last, reset to zero in onCreate; a match lets
	 * setDataAndUpdateUI skip rebuilding the list.
	 */
	private long mLastRefreshTimestamp;
	/**
	 * Set when data arrived while mListView was null; finalizeInflate checks it to render the held
	 * domain.
	 */
	private boolean updateOnFinalizeInflate;
	
	private void RegisterDataDomainDelegate(){
		DomainDataManager domainDataMgr = DomainDataManager.getDomainDataManager(getActivity());
		domainDataMgr.registerDelegate(this);
		mRegisterDataDomainOnResume = false;
	}
	private void UnRegisterDataDomainDelegate(){
		DomainDataManager domainDataMgr = DomainDataManager.getDomainDataManager(getActivity());
		domainDataMgr.unRegisterDelegate(this);
		mRegisterDataDomainOnResume = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLastRefreshTimestamp = 0l;
		
		RegisterDataDomainDelegate();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		UnRegisterDataDomainDelegate();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mRegisterDataDomainOnResume) RegisterDataDomainDelegate();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The tab host detaches this fragment, which drops its views; the next view is drawn anew.
		mListView = null;
		mAdapter = null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The list's adapter holds the ActivityLogEntry objects passed to it in
		// setDataAndUpdateUI.
		ActivityLogEntry entry = (ActivityLogEntry)parent.getItemAtPosition(position);

		navigateToDiagnostics(entry);
	}

	@Override
	protected void postInflateActionLayout(View actionLayout) {
		// No action menu items in this fragment
	}

	@Override
	protected void postInflateHeaderLayout(View headerLayout) {

		mHeaderDisplay = (TextView)headerLayout.findViewById(R.id.text_diagnostics_header);
		mHeaderAdditionalDisplay = (TextView)headerLayout.findViewById(R.id.text_diagnostics_header_additional);
		mSubHeaderDisplay = (TextView)headerLayout.findViewById(R.id.text_diagnostics_subheader);
		mToggleDisplay = (ImageView)headerLayout.findViewById(R.id.image_toggle_diagnostics_header);
		mInfoButton = (ImageButton) headerLayout.findViewById(R.id.btn_diagnostics_header_info);
		
		mToggleDisplay.setVisibility(View.GONE);
		mInfoButton.setVisibility(View.GONE);
		
		mSubHeaderDisplay.setText(getResources().getString(R.string.SID_HEADER_ACTIVITY_LOG));
		
	}

	@Override
	protected void postInflateSubHeaderLayout(View subHeaderLayout) {
		// No sub header
	}

	@Override
	protected void postInflateContentLayout(View contentLayout) {
		
		mListView = (ListView)contentLayout.findViewById(R.id.list_activity_log);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void refreshOnBackstack() {
	}
	
	@Override
	public final void refreshOnShow() {
		
		// If the domain already holds a result, render it now; otherwise ask for a refresh, and
		// rendering then happens only when update is called with a true result state.
		DomainDataManager domainDataMgr = DomainDataManager.getDomainDataManager(getActivity());
		KeyedDataDomain keyedDataDomain = domainDataMgr.getDataDomain(getDataDomainKey());
		
		if ((boolean) keyedDataDomain.getResultState()) {
			
			update(keyedDataDomain);
		}
		else domainDataMgr.refreshData(getDataDomainKey(), true);
	}
	
	/** 
	 * Action layout is removed for this fragment.
	 */
	@Override
	protected boolean bottomShadowIsEnabled() {
		
		return true;
	}

	@Override
	protected int getActionMarginTopOffset() {

		return 0;
	}

	@Override
	protected int getActionLayoutId() {

		return 0; // This fragment will not display the action layout
	}

	@Override
	protected int getHeaderLayoutId() {

		return R.layout.template_diagnostics_header;
	}

	@Override
	protected int getSubHeaderLayoutId() {

		return 0; // This fragment will not display the subheader layout
	}

	@Override
	protected int getContentLayoutId() {

		return R.layout.template_activity_log_content;
	}

	@Override
	protected boolean headerIsClickable() {

		return false; // This header is display only
	}
	
	@Override
	protected void finalizeInflate(View inflatedView,
			LayoutInflater inflater) {

		// mDataDomain holds the last domain that came in before the list view existed.
		if (updateOnFinalizeInflate) setDataAndUpdateUI(mDataDomain);
	}
	
	private void setDataAndUpdateUI(ActivityLogDataDomain dataDomain) {
		
		mDataDomain = dataDomain;
		
		// Before the content layout is inflated, or after onDestroyView has cleared it, keep the
		// domain and leave rendering to finalizeInflate.
		if (mListView == null) {
			
			updateOnFinalizeInflate = true; 
			return;
		}
		else updateOnFinalizeInflate = false;
		
		ActivityLogDataDomain.Data data = mDataDomain.getData();
		
		/**
		 * If updating the data and same timestamp, just reset the size of the list.				
		 */
		if ((data.getTimeStamp() == mLastRefreshTimestamp) && (mAdapter != null)) {
			
			Log.w("UScan", "Activity Log Manual Layout.");
			
			if (mAdapter != null) {
				
				int widthSpec = View.MeasureSpec.makeMeasureSpec(
									mContentContainer.getWidth(), 
									View.MeasureSpec.EXACTLY);
				
				int heightSpec = View.MeasureSpec.makeMeasureSpec(
									mContentContainer.getHeight(),
									View.MeasureSpec.AT_MOST);
				
				mListView.measure(widthSpec, heightSpec);
				
				int width = mListView.getMeasuredWidth();
				int height = mListView.getMeasuredHeight();
				
				mListView.layout(0, 0, width, height);
			}
			return;
		}
		
		Vehicle vehicle = data.getSelectedVehicle();
		
		mHeaderDisplay.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), 
				 vehicle.getYear(), 
				 vehicle.getMake()));
		 mHeaderAdditionalDisplay.setText(vehicle.getNickName());
		
		List<ActivityLogEntry> entries = data.getActivityLogEntries();
		 
		 // Invalidate the old adapter before it is replaced or dropped.
		 if (mAdapter != null) mAdapter.notifyDataSetInvalidated();
		 
		 // An empty log hides the list and clears the adapter, so the next refresh with the same
		 // timestamp still takes the full path.
		 if (entries.size() > 0){
			 
			 mAdapter = new ActivityLogListAdapter(getActivity(), R.layout.list_item_activity_log, entries);
			 
			 mListView.setAdapter(mAdapter);
			 mListView.setVisibility(View.VISIBLE);
			 mAdapter.notifyDataSetChanged();
		 }
		 else {
			 
			 mListView.setAdapter(null);
			 
			 mAdapter = null;
			 mListView.setVisibility(View.GONE); 
		 }
		 
		 mLastRefreshTimestamp = data.getTimeStamp();
	}

	@Override
	public void update(KeyedDataDomain<?> domain) {

		ActivityLogDataDomain dataDomain = (ActivityLogDataDomain) domain;
		
		// Domains whose result state is not true are ignored, and the current UI stays as it is.
		if ((boolean) dataDomain.getResultState()) setDataAndUpdateUI(dataDomain);
	}

	@Override
	public String getDataDomainKey() {

		// refreshOnShow uses the same key both to look up the domain and to request a refresh.
		return "ActivityLogDataDomain";
	}

}
