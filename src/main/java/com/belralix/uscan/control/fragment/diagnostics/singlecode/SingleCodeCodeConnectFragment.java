/*
 * Shows the Code Connect content for a single code as a two-level expandable list built from the
 * shared data's expandable diagnostics items. postInflateContent only looks up the list view, and
 * updateContent builds a new adapter each time it runs once both the data and the view exist.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.expandable.CodeConnectTwoLevelListAdapter;

/**
 * This class encapsulates the display of content for
 * the Code Connect piece of Single Code.
 */
public class SingleCodeCodeConnectFragment
	extends SingleCodeContentBaseFragment
{
	private ExpandableListView mExpandable;
	
	private CodeConnectTwoLevelListAdapter mAdapter;
	
	@Override
	protected void postInflateContent(View layout, LayoutInflater inflater,
			ViewGroup container)
	{
		mExpandable = (ExpandableListView) layout.findViewById(
				R.id.expandable_singlecode_codeconnect);
	}
	
	@Override
	public void updateContent()
	{
		// Missing data, an unbound view or no expandable items leaves the current adapter in
		// place, so nothing is cleared.
		if (mData != null && mExpandable != null
				&& mData.getExpandableDiagnosticsItems() != null)
		{
			mAdapter = new CodeConnectTwoLevelListAdapter(getActivity(),
					mData.getExpandableDiagnosticsItems());
			
			mExpandable.setAdapter(mAdapter);
		}
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_singlecode_codeconnect;
	}
}
