/*
 * Shows the freeze frame readings stored for a single code as a list of PIDs, together with the
 * module display. updateContent hides the list when there is no data. When the data has not been
 * checked for freeze frame, it shows a no results text. Otherwise it hides that text and shows the
 * list only when there is at least one PID.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.FreezeFrameListAdapter;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;

public class SingleCodeFreezeFrameFragment
	extends SingleCodeContentBaseFragment
{
	private ListView mFreezeFrameList;
	
	private TextView mModule;
	
	private TextView mNoResultsText;
	
	@Override
	protected void postInflateContent(View layout, LayoutInflater inflater,
			ViewGroup container)
	{
		mFreezeFrameList = (ListView) layout.findViewById(
				R.id.list_singlecode_freezeframe);
		mModule = (TextView) layout.findViewById(
				R.id.text_singlecode_freezeframe_module);
		mNoResultsText = (TextView) layout.findViewById(
				R.id.text_singlecode_freezeframe_no_results);
	}
	
	@Override
	public void updateContent()
	{
		// The views are used here without a null check, so this method relies on
		// postInflateContent having run first.
		if (mData == null)
		{
			mFreezeFrameList.setVisibility(View.GONE);
		}
		else
		{
			mModule.setText(mData.getModuleDisplay());
			
			if (mData.getCheckedForFreezeFrame())
			{
				mNoResultsText.setVisibility(View.GONE);
				
				ArrayList<DiagnosticsItemPID> pids = mData.getPIDs();
				
				// A null or empty PID list hides the list rather than binding an empty adapter,
				// and the no results text stays hidden as well.
				if (pids != null && pids.size() > 0)
				{
					// Freeze frame data is available. Set the list adapter and
					// make the list view visible.
					mFreezeFrameList.setVisibility(View.VISIBLE);
					mFreezeFrameList.setAdapter(new FreezeFrameListAdapter(
							getActivity(), R.layout.list_item_freeze_frame, pids));
				}
				else
				{
					// No freeze frame data is available. Don't show the list
					// view.
					mFreezeFrameList.setVisibility(View.GONE);
				}
			}
			else
			{
				// When the data was never checked for freeze frame, the list visibility is left as
				// it was.
				mNoResultsText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_singlecode_freezeframe;
	}
}
