/*
 * Shows the flat list of diagnostics items for the Erase Codes filter and turns a tap on an item
 * that carries a module into an erase codes scan. assignListAdapter either binds the items to the
 * list and registers this fragment as the click listener, or hides the list when there are none.
 * onItemClick then reads the tapped item, takes the selected vehicle from the shared data, and
 * uses a scan launcher that it creates on the first tap and reuses for later taps.
 */
package com.belralix.uscan.control.fragment.diagnostics.modulelist;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.EraseCodesScanLauncher;
import com.belralix.uscan.control.adapter.DiagnosticsEraseCodesAdapter;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsModuleListFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;

/**
 * This subclass handles displaying the Erase Codes filter
 * module list in Diagnostics.
 */
public class DiagnosticsEraseCodesFragment extends DiagnosticsModuleListFragment
{
	@Override
	protected void assignListAdapter(DiagnosticsItemDataDomain.Data data)
	{
		// With no items the list view is hidden and no adapter or click listener is set, so a tap
		// can never reach onItemClick.
		if (data.getFlatDiagnosticsItems().size() > 0)
		{
			DiagnosticsEraseCodesAdapter adapter = new DiagnosticsEraseCodesAdapter(
					getActivity(), R.layout.list_item_diagnostics_erasecodes,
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
	 * When a Diagnostics item that represents a module is tapped, launch
	 * the erase codes scan for that module on the selected vehicle.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		DiagnosticsItem item = (DiagnosticsItem) parent
				.getItemAtPosition(position);
    	DiagnosticsModule module = item.getModule();
    	
    	// Items without a module are ignored.
    	if (module == null)
    	{
    		return;
    	}
    	
    	Vehicle vehicle = getData().getSelectedVehicle();
    	// The launcher is built lazily and kept for later taps; it needs the hosting activity to
    	// be a UScanActivityBase, or the tap ends in an IllegalStateException.
    	if (mScanLauncher == null)
		{
			FragmentActivity frag = getActivity();
    		if (frag instanceof UScanActivityBase)
			{
    			mScanLauncher = new EraseCodesScanLauncher((UScanActivityBase)frag);
			}
    		else
    		{
    			throw new IllegalStateException(
					"A ScanLauncher instance must be hosted by a " +
					"ProgressDialogFragmentActivity.");
    		}
		}
    	
    	// The scan is tagged with the fixed erase codes operation and receives the item's name
    	// together with its module.
    	mScanLauncher.performScan(
    			"ERASECODES", vehicle,
    			item.getName(), module);
	}
}
