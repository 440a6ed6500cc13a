/*
 * Runs the general diagnostics screen: it shows the current item's child items in a two-level
 * expandable list and puts a button strip in the sub-header that offers either read-only or
 * read-and-erase. fromDataToUI runs after finalizeInflate has built both button layouts, and it
 * picks the one to show from the data's erase flag. Button clicks start a "READCODES" or
 * "ERASECODES" scan for the selected vehicle and item through launchers that are created on first
 * use. Child clicks navigate to the tapped item, and onDestroy releases whichever launchers were
 * created.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.EraseCodesScanLauncher;
import com.belralix.uscan.control.activity.scan.ScanLauncher;
import com.belralix.uscan.control.adapter.expandable.DiagnosticsGeneralTwoLevelListAdapter;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;

public class DiagnosticsGeneralFragment extends DiagnosticsBaseFragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener
{
	/**
	 * Created lazily on the first read click and reused afterwards; released and nulled in
	 * onDestroy.
	 */
	protected ScanLauncher mReadCodesScanLauncher;
	protected ScanLauncher mEraseCodesScanLauncher;
	private DiagnosticsGeneralTwoLevelListAdapter mAdapter;
	private ExpandableListView mGeneralList;
	private ViewGroup mButtonFrame;
	/**
	 * Button layout now attached to mButtonFrame, or null before the first fromDataToUI;
	 * showButtonView uses it to remove the old layout.
	 */
	private View mCurrentView;
	private View mReadOnlyView;
	private View mReadAndEraseView;

	@Override protected int getSubHeaderLayoutId()
	{
		return R.layout.template_general_container_subheader;
	}

	@Override protected int getContentLayoutId()
	{
		return R.layout.template_diagnostics_general_content;
	}

	@Override protected void postInflateSubHeaderLayout(View subHeader)
	{
		mButtonFrame = ((ViewGroup) subHeader.findViewById(R.id.frame_diagnostics_general_subheader));
	}

	@Override protected void postInflateContentLayout(View content)
	{
		mGeneralList = (ExpandableListView) content.findViewById(R.id.list_diagnostics_general);
	}

	@Override protected void finalizeInflate(View v, LayoutInflater inflater)
	{
		// Both layouts are inflated against mButtonFrame so they get its layout params, but they
		// are not attached; showButtonView attaches one at a time.
		mReadOnlyView = inflater.inflate(R.layout.template_read_codes_only_subheader, mButtonFrame, false);
		mReadAndEraseView = inflater.inflate(R.layout.template_read_erase_codes_subheader, mButtonFrame, false);

		// checkAssignOnClickHandler ignores missing ids, so a layout that lacks one of these
		// buttons does not crash here.
		checkAssignOnClickHandler(mReadOnlyView.findViewById(R.id.btn_read_codes_only));
		checkAssignOnClickHandler(mReadAndEraseView.findViewById(R.id.btn_read_codes));
		checkAssignOnClickHandler(mReadAndEraseView.findViewById(R.id.btn_erase_codes));

		super.finalizeInflate(v, inflater);
	}

	@Override protected void fromDataToUI(DiagnosticsItemDataDomain.Data data)
	{
		super.fromDataToUI(data);

		unLockedUI(data);

		// True shows the strip with both read and erase buttons, and false shows the read-only
		// strip.
		boolean allowClear = data.getEraseIsAllowed();
		if (allowClear)
		{
			showButtonView(mReadAndEraseView);
		}
		else if (!allowClear)
		{
			showButtonView(mReadOnlyView);
		}
	}

	/**
	 * Hides the list when the expandable items are null or empty; otherwise it builds a new
	 * adapter on every call, so an earlier adapter and its expansion state are replaced.
	 */
	private void unLockedUI(DiagnosticsItemDataDomain.Data data)
	{
		if (data.getExpandableDiagnosticsItems() == null || data.getExpandableDiagnosticsItems().size() == 0)
		{
			mGeneralList.setVisibility(View.GONE);
		}
		else
		{
			mAdapter = new DiagnosticsGeneralTwoLevelListAdapter(getActivity(), data.getExpandableDiagnosticsItems());
			mGeneralList.setAdapter(mAdapter);
			mGeneralList.setOnChildClickListener(this);
			mGeneralList.setVisibility(View.VISIBLE);
		}
	}

	private void showButtonView(View viewToShow)
	{
		// The previous layout must be detached first, because adding a View that already has a
		// parent throws. When the same view is shown twice, it is removed and then re-added.
		if (mCurrentView != null)
		{
			mButtonFrame.removeView(mCurrentView);
		}
		viewToShow.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
		mButtonFrame.addView(viewToShow);
		mCurrentView = viewToShow;
	}

	/**
	 * Only the erase button starts an erase. Every other clicked view, which means both read
	 * buttons, starts a read.
	 */
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_erase_codes)
		{
			onEraseCodes();
		}
		else
		{
			onReadCodes();
		}
	}

	private void onEraseCodes()
	{
		// The launcher is built once and needs a UScanActivityBase host; any other host makes the
		// click throw IllegalStateException.
		if (mEraseCodesScanLauncher == null)
		{
			FragmentActivity activity = getActivity();

			if (activity instanceof UScanActivityBase)
			{
				mEraseCodesScanLauncher = new EraseCodesScanLauncher((UScanActivityBase) activity);
			}
			else
			{
				throw new IllegalStateException("A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
			}
		}

		DiagnosticsItemDataDomain.Data data = getData();
		DiagnosticsItem selectedDiagnosticsItem = getSelectedDiagnosticsItem();

		// Passes the selected vehicle together with the name and module of the item this fragment
		// is showing.
		mEraseCodesScanLauncher.performScan("ERASECODES", data.getSelectedVehicle(), selectedDiagnosticsItem.getName(),
				selectedDiagnosticsItem.getModule());
	}

	private void onReadCodes()
	{
		if (mReadCodesScanLauncher == null)
		{
			FragmentActivity activity = getActivity();

			if (activity instanceof UScanActivityBase)
			{
				mReadCodesScanLauncher = new ScanLauncher((UScanActivityBase) activity);
			}
			else
			{
				throw new IllegalStateException("A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
			}
		}

		DiagnosticsItemDataDomain.Data data = getData();
		DiagnosticsItem selectedDiagnosticsItem = getSelectedDiagnosticsItem();

		mReadCodesScanLauncher.performScan("READCODES", data.getSelectedVehicle(), selectedDiagnosticsItem.getName(),
				selectedDiagnosticsItem.getModule());
	}

	private void checkAssignOnClickHandler(View target)
	{
		if (target != null)
		{
			target.setOnClickListener(this);
		}
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// The adapter's child at the clicked position is the item to navigate to. Returning true
		// marks the click as handled.
		DiagnosticsItem selectedItem = (DiagnosticsItem) mAdapter.getChild(groupPosition, childPosition);
		requestNavigation(selectedItem);
		return true;
	}

	@Override public void onNavigateTo()
	{
		super.onNavigateTo();
	}

	@Override public void onDestroy()
	{
		// Each launcher is released and nulled before the base teardown, and launchers that were
		// never created are skipped.
		if (mReadCodesScanLauncher != null)
		{
			mReadCodesScanLauncher.onDestroy();
			mReadCodesScanLauncher = null;
		}

		if (mEraseCodesScanLauncher != null)
		{
			mEraseCodesScanLauncher.onDestroy();
			mEraseCodesScanLauncher = null;
		}

		super.onDestroy();
	}
}
