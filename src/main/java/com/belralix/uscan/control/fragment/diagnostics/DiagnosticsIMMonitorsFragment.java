/*
 * Shows the I/M monitor items of the current diagnostics entry as a flat, display-only list under
 * a fixed sub-header title. fromDataToUI builds a new adapter each time data arrives.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.DiagnosticsIMMonitorsListAdapter;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;

public class DiagnosticsIMMonitorsFragment extends DiagnosticsBaseFragment
{
	private ListView mList;

	@Override protected int getContentLayoutId()
	{
		return R.layout.template_diagnostics_immonitors_content;
	}

	@Override protected void postInflateHeaderLayout(View header)
	{
		super.postInflateHeaderLayout(header);
		String displayText = getResources().getString(R.string.SID_HEADER_IM_MONITORS);
		// The title is set after the base header setup, which runs first.
		mSubHeaderDisplay.setText(displayText);
	}

	@Override protected void postInflateContentLayout(View content)
	{
		mList = (ListView) content.findViewById(R.id.list_diagnostics_immonitors);
	}

	@Override protected void fromDataToUI(DiagnosticsItemDataDomain.Data data)
	{
		super.fromDataToUI(data);

		DiagnosticsIMMonitorsListAdapter adapter;
		adapter = new DiagnosticsIMMonitorsListAdapter(getActivity(), R.layout.list_item_diagnostics_immonitors,
				data.getFlatDiagnosticsItems());
		mList.setAdapter(adapter);

		// Taps are routed to this fragment, and the empty onItemClick below overrides the base
		// handler, so a tap never triggers the base class's navigation.
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Item clicks are ignored here.
	}
}
