package com.belralix.uscan.control.fragment.diagnostics.modulelist;

import android.view.View;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.DiagnosticsModuleLookupAdapter;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsModuleListFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;

/**
 * This subclass handles displaying the Read Codes filter
 * module list in Diagnostics, followed by the Quick Check entry.
 * A tap navigates to the module's page.
 */
public class DiagnosticsReadCodesFragment extends DiagnosticsModuleListFragment
{
	@Override
	protected void assignListAdapter(DiagnosticsItemDataDomain.Data data)
	{
		// With no items the list is hidden. The adapter and click listener are set only when at
		// least one item exists.
		if (data.getFlatDiagnosticsItems().size() > 0)
		{
			DiagnosticsModuleLookupAdapter adapter = new DiagnosticsModuleLookupAdapter(
					getActivity(), R.layout.list_item_diagnostics_readcodes,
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
}
