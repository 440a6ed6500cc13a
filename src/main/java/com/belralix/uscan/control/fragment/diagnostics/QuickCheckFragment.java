/*
 * Shows the quick check screen: an expandable list of diagnostic items under a status header (LED
 * image, status text, info icon), plus a run-scan button in the sub header. fromDataToUI passes
 * the selected log entry's result state to setLedState, which updates the header and replaces the
 * list adapter. Below Honeycomb, the list is hidden and its groups are expanded later by a posted
 * runnable. Tapping a group or the header opens an info dialog, and tapping a child requests
 * navigation to that item. The run-scan button creates a ScanLauncher on first use, and onDestroy
 * releases it.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.ScanLauncher;
import com.belralix.uscan.control.adapter.expandable.QuickCheckTwoLevelListAdapter;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.dialog.QuickcheckInfoDialogFragment;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.AnimationListImageView;

import java.util.ArrayList;

public class QuickCheckFragment extends DiagnosticsBaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Tag shared by the three info dialogs this fragment opens.
	 */
	private final String TAG_QUICKCHECK_INFO_DIALOG = "QUICKCHECK_INFO_DIALOG";

	private ImageView mInfoIcon;
	private ExpandableListView mExpandable;
	/**
	 * Adapter currently set on the list. It is replaced on every redraw and read later by the
	 * click handlers and the expand runnable.
	 */
	private QuickCheckTwoLevelListAdapter mAdapter;
	/**
	 * Created lazily by tryRunQuickCheck and released in onDestroy.
	 */
	private ScanLauncher mQuickCheckScanLauncher;
	private TextView mLedStatusLabel;
	private TextView mLedStatusText;
	private ViewGroup mLedStatusContainer;
	private AnimationListImageView mImageLedStatus;
	/**
	 * Last state drawn by setLedState, compared with the next requested state to skip redraws. It
	 * starts null, so the first request always differs and draws.
	 */
	private ActivityLogEntry.LogEntryResultState mCurrentResultState;
	
	
//==============================================================================================================================================//
//	                                                    INTERNAL CLASS - ExpandListGroupsRunnable                                               //
//	==============================================================================================================================================//
	private class ExpandListGroupsRunnable implements Runnable {
		@Override
		public void run() {
			// mAdapter is read when the runnable runs, not when it is posted, so an adapter
			// swapped in during the delay is the one expanded. The list is shown again only after
			// every group is open.
			int count = mAdapter.getGroupCount();
			for (int i = 0 ; i < count; i++) {
				mExpandable.expandGroup(i);
			}
			mExpandable.setVisibility(View.VISIBLE);
		}
	}

//==============================================================================================================================================//
//	                                                        From BaseFragment                                                               //
//	==============================================================================================================================================//
	@Override
	public void onDestroy() {
		// The launcher is torn down and cleared before the base class's own onDestroy runs.
		if (mQuickCheckScanLauncher != null) {
			mQuickCheckScanLauncher.onDestroy();
			mQuickCheckScanLauncher = null;
		}
		super.onDestroy();
	}

//==============================================================================================================================================//
//	                                                   Abstract Method Overrides                                                                    //
//	==============================================================================================================================================//
	@Override
	protected int getSubHeaderLayoutId() {
		return R.layout.template_quickcheck_subheader;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.template_diagnostics_quickcheck_content;
	}
	

	@Override
	protected boolean shadowDividerIsEnabled() {
		return true;
	}

	@Override
	protected void postInflateHeaderLayout(View root) {
	    // The base setup runs first. mSubHeaderDisplay and mInfoButton are not assigned in this
	    // class, and the lines below use them.
	    super.postInflateHeaderLayout(root);
		mSubHeaderDisplay.setText(getResources().getString(R.string.SID_HEADER_QUICKCHECK));
        mInfoButton.setVisibility(View.VISIBLE);
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openQuickcheckInfoDialog();
            }
        });
	}

	@Override
	protected void postInflateSubHeaderLayout(View root) {

		final View runScan = root.findViewById(R.id.btn_quickcheck_runscan);
		// The sub header layout may lack the run-scan button, so a missing view is skipped.
		if (runScan != null) {
			runScan.setOnClickListener(this);
		}
	
	}
	
	@Override
	protected void postInflateContentLayout(View root) {
		mExpandable = (ExpandableListView)root.findViewById(R.id.expandable_quickcheck);
	}
	
	@Override
	protected void finalizeInflate(View root, LayoutInflater inflater) {
		
		// Inflated against the list for its layout params but not attached, because addHeaderView
		// adds it. mImageLedStatus is set just after this, and setLedState returns while it is
		// null. So no adapter is set before the header is added, which matters for older ListView
		// versions that reject headers added after setAdapter.
		final View header = inflater.inflate(R.layout.template_quickcheck_led_status_display, mExpandable,false);
		
		mExpandable.addHeaderView(header);
		
		mImageLedStatus = (AnimationListImageView)header.findViewById(R.id.image_led_status);
		mLedStatusLabel = (TextView)header.findViewById(R.id.label_led_status);
		mLedStatusText = (TextView)header.findViewById(R.id.text_led_status);
		mLedStatusContainer = (ViewGroup)header.findViewById(R.id.container_quickcheck_led_status_display);
		
		mInfoIcon = (ImageView)header.findViewById(R.id.image_info_quickcheck_led_status_display);
		
		mExpandable.setOnGroupClickListener(this);
		mExpandable.setOnChildClickListener(this);
		
		// The whole status header opens the emissions status dialog. setLedState disables it in
		// the Error state.
		mLedStatusContainer.setOnClickListener(this);
		
		// The base class runs only after the header views are bound.
		super.finalizeInflate(root, inflater);
		
	}


	@Override
	protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {
		// Null until finalizeInflate binds the header, so data arriving earlier is ignored.
		if (mImageLedStatus == null) {
			return;
		}
		
		final ActivityLogEntry log = getData().getSelectedActivityLogEntry();
		
		if (log != null) {
			//Check instance:
			final boolean needsRefresh = (mAdapter != mExpandable.getExpandableListAdapter());
			this.setLedState(log.getLogEntryResultState(), log.getDrawableResourceName(), needsRefresh);
		}
		else {
			//ScanType with no data:
			this.setLedState(ActivityLogEntry.LogEntryResultState.NotComplete, "led_grey", true );
		}
		
	}
	
	/**
	 * Updates the status LED, its text and the list of items when the state changes, a refresh is forced or a scan is running.
	 */
	private void setLedState(ActivityLogEntry.LogEntryResultState desiredState, String drawableResourceName,boolean forceRefresh) {
		
		if (mImageLedStatus == null) {
			return;
		}
		// Redraws when the state changes, when forced, and always for Scanning. For example, two
		// Passed updates in a row with the same adapter draw once, while two Scanning updates both
		// run.
		if (mCurrentResultState != desiredState || forceRefresh || desiredState == ActivityLogEntry.LogEntryResultState.Scanning) {
			final Resources resource = getResources();
			// True on Honeycomb and later. Each new adapter receives this value, and when it is
			// false the list is expanded by the posted runnable below.
			boolean shouldExpand = shouldGroupsExpand();
		    
			switch (desiredState) {
				// Incomplete, Failed and Passed show the data's expandable items, while Error and
				// NotComplete show an empty list.
				case Incomplete:
					//load the LED here.
					UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableResourceName, null);
					mLedStatusText.setText(resource.getString(R.string.SID_MSG_EMISSIONS_INCOMPLETE));
					mLedStatusLabel.setVisibility(View.VISIBLE);
					mInfoIcon.setVisibility(View.VISIBLE);
			        mLedStatusContainer.setEnabled(true);
					mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), this.getData().getExpandableDiagnosticsItems(), shouldExpand);
					mExpandable.setAdapter(mAdapter);
				
					break;
				case Error:
					UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableResourceName, null);
					mLedStatusText.setText(resource.getString(R.string.SID_HEADER_SCAN_ERROR));
					mLedStatusLabel.setVisibility(View.GONE);
					mInfoIcon.setVisibility(View.GONE);
					// Error hides the label and info icon and disables the header, so tapping it
					// opens no dialog.
					mLedStatusContainer.setEnabled(false);
					mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), new ArrayList<TwoLevelTree<DiagnosticsItem>>(), shouldExpand);
					mExpandable.setAdapter(mAdapter);
					
					break;
				case Failed:
					UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableResourceName, null);
					mLedStatusText.setText( resource.getString(R.string.SID_MSG_EMISSIONS_FAILED));
					mLedStatusLabel.setVisibility(View.VISIBLE);
					mInfoIcon.setVisibility(View.VISIBLE);
			        mLedStatusContainer.setEnabled(true);

					mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), this.getData().getExpandableDiagnosticsItems(), shouldExpand);
					mExpandable.setAdapter(mAdapter);
					break;
					
				case Passed:

					UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableResourceName, null);
					mLedStatusText.setText( resource.getString(R.string.SID_MSG_EMISSIONS_PASSED));
					mLedStatusLabel.setVisibility(View.VISIBLE);
					mInfoIcon.setVisibility(View.VISIBLE);
			        mLedStatusContainer.setEnabled(true);
					mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), this.getData().getExpandableDiagnosticsItems(), shouldExpand);
					mExpandable.setAdapter(mAdapter);
					break;
					
				case Scanning:
					 
					// Scanning handles its own LED and adapter, so it can restart the animation
					// without rebuilding the list.
					this.setToScanningState(resource,drawableResourceName);
					break;
				case NotComplete:
				    UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableResourceName, null);
				    mLedStatusText.setText(resource.getString(R.string.SID_HEADER_NOTCOMPLETE));
				    mLedStatusLabel.setVisibility(View.VISIBLE);
				    mInfoIcon.setVisibility(View.VISIBLE);
				    mLedStatusContainer.setEnabled(true);
				    mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), new ArrayList<TwoLevelTree<DiagnosticsItem>>(), shouldExpand);
                    mExpandable.setAdapter(mAdapter);
                    break;
			}
			
			if (!shouldExpand) {
				//Hide the list until its groups have been expanded.
				mExpandable.setVisibility(View.INVISIBLE);
			

				// Sixty milliseconds later the runnable expands every group of the current adapter
				// and shows the list.
				mExpandable.postDelayed(new ExpandListGroupsRunnable(), 60);
			}
			// Stored after the switch, because setToScanningState, called inside it, must still
			// see the previous state.
			mCurrentResultState = desiredState;
		}
	}
	
	
	/**
	 * Below Honeycomb this returns false, and setLedState then hides the list and expands its
	 * groups through the delayed runnable instead.
	 */
	private boolean shouldGroupsExpand() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		
	}

	/**
	 * Sets scan state in place.
	 */
	private void setToScanningState(Resources resources,String drawableResourceName) {
		mLedStatusText.setText(getResources().getString(R.string.SID_MSG_SCANNING));
		mLedStatusLabel.setVisibility(View.VISIBLE);
		mInfoIcon.setVisibility(View.VISIBLE);
        mLedStatusContainer.setEnabled(true);

        //When already scanning with an empty list, only restart the animation:
		if (mAdapter == null || mAdapter.getGroupCount() > 0 || mCurrentResultState != ActivityLogEntry.LogEntryResultState.Scanning) {
			// A new scanning list is always empty and created with expansion off.
			mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), new ArrayList<TwoLevelTree<DiagnosticsItem>>(), false);
			mExpandable.setAdapter(mAdapter);
			
			UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableResourceName, null);
		}
		else {
			mImageLedStatus.resetAnimation();
		}
		
	}

	
//==============================================================================================================================================//
//	                                               IMPLEMENTATION - OnGroupClickListener                                                                 //
//	==============================================================================================================================================//
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		
		// Groups are the diagnostics items themselves, and the dialog describes the tapped one.
		// Returning true also stops the list from toggling that group.
		final QuickcheckInfoDialogFragment qcfrag = new QuickcheckInfoDialogFragment();
		qcfrag.setDiagnosticsItem( (DiagnosticsItem) mAdapter.getGroup(groupPosition));
		qcfrag.show(this.getActivity().getSupportFragmentManager(), this.TAG_QUICKCHECK_INFO_DIALOG);
		
		//Group clicks are always consumed:
		return true; 
	}

//==============================================================================================================================================//
//	                                                     IMPLEMENTATION - OnChildClickListener                                                      //
//	==============================================================================================================================================//
	
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Children are DiagnosticsItem objects. The tapped one is handed to requestNavigation, and
		// returning true marks the click as handled.
		this.requestNavigation((DiagnosticsItem) mAdapter.getChild(groupPosition,childPosition));
		return true;
	}

//==============================================================================================================================================//
//	                                                     IMPLEMENTATION - OnClickListener                                                           //
//	==============================================================================================================================================//

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		
		// Handles the run-scan button and the status header; any other id is ignored.
		switch (id) {
			case R.id.btn_quickcheck_runscan:
				this.tryRunQuickCheck();
				break;
			case R.id.container_quickcheck_led_status_display:
				this.openEmissionStatusInfoDialog();
				break;
			
		}
	}
	
	
//==============================================================================================================================================//
//	                                                            Private Methods                                                                   //
//	==============================================================================================================================================//
	/**
	 * Opens the dialog which tells a user what "QuickCheck" means.
	 */
	private void openQuickcheckInfoDialog() {
		
		final Resources resource = this.getResources();
		
		//Generate the diagnosticsItem using the resources so it can be translated.
		final String title = resource.getString(R.string.SID_HEADER_QUICKCHECK);
		// Built locally from string resources with an empty second argument and the Custom
		// destination, only to carry a title and description into the dialog.
		final DiagnosticsItem item = new DiagnosticsItem(title,"",DiagnosticsNavigationEvent.DesiredDestination.Custom);
		
		item.getDiagnosticsItemCategory().setDescriptionId(R.string.SID_MSG_QUICKCHECK_DEFINITION);
		
		final QuickcheckInfoDialogFragment qcfrag = new QuickcheckInfoDialogFragment();
		qcfrag.setDiagnosticsItem(item);
		qcfrag.show(this.getActivity().getSupportFragmentManager(), TAG_QUICKCHECK_INFO_DIALOG);
	}
	
	/**
	 * Opens the dialog which tells a user what "Emissions Status" means.
	 */
	private void openEmissionStatusInfoDialog() {
		
		final Resources resource = this.getResources();
		
		final String title = resource.getString(R.string.SID_HEADER_EMISSIONS_STATUS);
		// Same construction as the QuickCheck dialog, but with the emissions status title and
		// definition.
		final DiagnosticsItem item = new DiagnosticsItem(title, "", DiagnosticsNavigationEvent.DesiredDestination.Custom);
		
		//Description needs to be assigned here:
		item.getDiagnosticsItemCategory().setDescriptionId(R.string.SID_MSG_EMISSIONS_STATUS_DEFINITION);
		
		final QuickcheckInfoDialogFragment dialogFrag = new QuickcheckInfoDialogFragment();
		dialogFrag.setDiagnosticsItem(item);
		dialogFrag.show(this.getActivity().getSupportFragmentManager(), TAG_QUICKCHECK_INFO_DIALOG);
	}
	
	private void tryRunQuickCheck() {
		final FragmentActivity activity = this.getActivity();
		
		// The launcher is created on first use and needs a UScanActivityBase host. Any other host
		// throws IllegalStateException.
		if (this.mQuickCheckScanLauncher == null) {
			if (activity instanceof UScanActivityBase == false) {
				throw new IllegalStateException("A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
			}
			else{
				mQuickCheckScanLauncher = new ScanLauncher((UScanActivityBase)this.getActivity());
			}
		}
		
		final Vehicle vehicle = getData().getSelectedVehicle();
		
		// With no selected vehicle, nothing happens and no message is shown.
		if (vehicle != null && this.mQuickCheckScanLauncher != null) {
	        final String quickCheckDescription = getResources().getString(R.string.SID_HEADER_QUICKCHECK);
	        //A QuickCheck scan does not need a diagnosticsItem passed to it.
	        this.mQuickCheckScanLauncher.performScan("QUICKCHECK", vehicle, quickCheckDescription, null);
		}
	}
}
