/*
 * Shows the top diagnostics menu as a flat list of items and hands taps to the base navigation.
 * Data-stream entries are gated on the user's product catalog. When access is denied, a
 * single-button purchase prompt is shown and no navigation happens.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.DiagnosticsRootListAdapter;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.ProductCatalog;

public class DiagnosticsRootFragment extends DiagnosticsBaseFragment
{
	private ListView mRootList;

	@Override protected int getContentLayoutId()
	{
		return R.layout.template_diagnostics_root_content;
	}

	@Override protected void postInflateHeaderLayout(View header)
	{
		super.postInflateHeaderLayout(header);
		String displayText = getResources().getString(R.string.SID_HEADER_DIAGNOSTICS);
		mSubHeaderDisplay.setText(displayText);
	}

	@Override protected void postInflateContentLayout(View content)
	{
		mRootList = (ListView) content.findViewById(R.id.list_diagnostics_root);
	}

	@Override protected void fromDataToUI(DiagnosticsItemDataDomain.Data data)
	{
		// The adapter is rebuilt from getData()'s flat items on every call rather than from the
		// data argument. The base fromDataToUI is not invoked here.
		DiagnosticsRootListAdapter adapter = new DiagnosticsRootListAdapter(getActivity(), R.layout.list_item_diagnostics_root, getData()
				.getFlatDiagnosticsItems());
		mRootList.setAdapter(adapter);
		mRootList.setOnItemClickListener(this);
	}

	/**
	 * Data stream items are only reachable when the user owns a product of
	 * category 2 or the active device is white-listed; otherwise a purchase
	 * prompt is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		DiagnosticsItem clickedItem = (DiagnosticsItem) parent.getItemAtPosition(position);
		DiagnosticsNavigationEvent.DesiredDestination destination = clickedItem.getNavigationDestination();

		if (destination == DiagnosticsNavigationEvent.DesiredDestination.DataStream)
		{
			ProductManager productManager = ProductManager.getManager(getActivity().getApplicationContext());
			ProductCatalog catalog = productManager.getProductCatalog();

			// Either condition alone is enough: owning any product in the category, or the active
			// device being white-listed.
			boolean allowDataStreams = catalog.doesUserOwnAnyOfCategory(2)
					|| catalog.isCurrentActiveDeviceWhiteListed();
			if (!allowDataStreams)
			{
				UScanSingleButtonAlertDialogFragment prompt = new UScanSingleButtonAlertDialogFragment();
				prompt.setMessageResourceId(R.string.SID_MSG_USER_MUST_PURCHASE_POWERTRAIN);
				// The prompt is shown under a fixed tag. The early return keeps the tap from
				// reaching the base navigation.
				prompt.show(getFragmentManager(), TAG_PURCHASE_REQUIRED_DIALOG);
				return;
			}
			else
			{
				super.onItemClick(parent, v, position, id);
			}
		}
		else
		{
			// Destinations other than DataStream are never checked against the catalog.
			super.onItemClick(parent, v, position, id);
		}
	}

	/**
	 * Fragment-manager tag that identifies the purchase prompt.
	 */
	private String TAG_PURCHASE_REQUIRED_DIALOG = "TAG_PURCHASE_REQUIRED_DIALOG";
}
