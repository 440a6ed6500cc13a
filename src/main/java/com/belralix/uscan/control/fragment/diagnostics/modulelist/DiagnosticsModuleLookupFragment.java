package com.belralix.uscan.control.fragment.diagnostics.modulelist;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.DVDBRunnableLauncher;
import com.belralix.uscan.control.adapter.DiagnosticsModuleLookupAdapter;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsModuleListFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;

/**
 * This subclass handles displaying the Code Lookup filter
 * module list in Diagnostics.
 */
public class DiagnosticsModuleLookupFragment extends DiagnosticsModuleListFragment
{
	@Override
	protected void postInflateHeaderLayout(View layout)
	{
		super.postInflateHeaderLayout(layout);
		
		// This runs after the base implementation, so the Code Lookup title is the text left in
		// the sub-header.
		mSubHeaderDisplay.setText(getResources().getString(
				R.string.SID_HEADER_CODE_LOOKUP));
	}
	
	@Override
	protected void assignListAdapter(DiagnosticsItemDataDomain.Data data)
	{
		// With no items the list is hidden. The adapter and click listener are set only when at
		// least one item exists.
		if (data.getFlatDiagnosticsItems().size() > 0)
		{
			DiagnosticsModuleLookupAdapter adapter = new DiagnosticsModuleLookupAdapter(
					getActivity(), R.layout.list_item_diagnostics_modulelookup,
					data.getFlatDiagnosticsItems());
			
			mModuleList.setAdapter(adapter);
			mModuleList.setOnItemClickListener(this);
			mModuleList.setVisibility(View.VISIBLE);
		}
		else
		{
			mModuleList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When a Diagnostics item that represents a module is tapped, remember
	 * the selection and ask the DVDB, through the runnable launcher, to load
	 * up the next screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		final DiagnosticsItem navItem = (DiagnosticsItem) parent.getItemAtPosition(position);

    	// Only modules can be navigated to. If there is no module, don't do
    	// anything.
    	if (navItem.getModule() == null)
    	{
    		return;
    	}
    	
    	// The launcher is created lazily and reused. The host must be a UScanActivityBase, or the
    	// tap throws IllegalStateException.
    	if (mRunnableLauncher == null)
    	{
    		FragmentActivity frag = getActivity();
    		if (frag instanceof UScanActivityBase)
    		{
    			mRunnableLauncher = new DVDBRunnableLauncher((UScanActivityBase)frag);
    		}
    		else
    		{
    			throw new IllegalStateException("A DVDB Runnable Launcher " +
    					"instance must be hosted by a ProgressDialogFragmentActivity.");
    		}
    	}
    	
    	// The selection is stored before the runnable is handed off, so it is already set when
    	// navigation runs later.
    	mUserSelectedItem = navItem;
    	Runnable runnable;
    	// Setup the operations to carry out when the Processing dialog appears.
    	runnable = new Runnable()
    	{
    		public void run()
    		{
				// Now ask DVDB to go to the next screen.
    			requestNavigation(navItem);
    		}
    	};
    	// Execute the dialog and the runnable operation specified above.
    	mRunnableLauncher.executeDVDBRunnable(runnable);
	}
}
