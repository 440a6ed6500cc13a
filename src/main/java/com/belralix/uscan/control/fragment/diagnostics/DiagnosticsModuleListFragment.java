/*
 * Holds the shared behaviour of diagnostics screens that list vehicle modules; each subclass
 * supplies its list adapter through assignListAdapter. A sub-header button starts a
 * "DISCOVERMODULES" scan, and the sub-header is shown only while a vehicle is selected whose
 * modules have not been read. Between onResume and onPause a connection-manager delegate writes
 * discovery progress into the first list row. A tapped row is stored so that onNavigateFrom can
 * add its module's erase permission to the next screen's intent.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.DVDBRunnableLauncher;
import com.belralix.uscan.control.activity.scan.ScanLauncher;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

public abstract class DiagnosticsModuleListFragment extends DiagnosticsBaseFragment implements View.OnClickListener
{
	/**
	 * Obtained in onCreate and nulled in onDestroy, so it is valid only between those calls.
	 */
	private ConnectionManager mConnectionManager;
	/**
	 * The same instance is added in onResume and removed in onPause, which lets removeDelegate
	 * match the registration.
	 */
	private DiscoverProgressDelegate mProgressDelegate;
	
	protected ListView mModuleList;
	protected View mRetrieveModules;
	protected ScanLauncher mScanLauncher;
	protected DVDBRunnableLauncher mRunnableLauncher;
	/**
	 * Set by onItemClick and read by onNavigateFrom.
	 */
	protected DiagnosticsItem mUserSelectedItem;

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.template_diagnostics_modulelist_content;
	}

	@Override
	protected int getSubHeaderLayoutId()
	{
		return R.layout.template_moduleretreive_subheader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mConnectionManager = ConnectionManager.getManager(getActivity());
		mProgressDelegate = new DiscoverProgressDelegate();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mConnectionManager.removeDelegate(mProgressDelegate);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mConnectionManager.addDelegate(mProgressDelegate);
	}

	@Override
	public void onDestroy()
	{
		if (mScanLauncher != null)
		{
			mScanLauncher.onDestroy();
			mScanLauncher = null;
		}

		if (mRunnableLauncher != null)
		{
			mRunnableLauncher.onDestroy();
			mRunnableLauncher = null;
		}
		
		mConnectionManager = null;
		
		super.onDestroy();
	}

	@Override
	protected void postInflateSubHeaderLayout(View subHeader)
	{
		mRetrieveModules = subHeader.findViewById(R.id.btn_module_retreive);
		mRetrieveModules.setOnClickListener(this);
	}

	@Override
	protected void postInflateContentLayout(View content)
	{
		mModuleList = (ListView) content.findViewById(R.id.list_diagnostics_modulelist);
	}

	@Override
	protected void fromDataToUI(DiagnosticsItemDataDomain.Data data)
	{
		super.fromDataToUI(data);

		// The sub-header is hidden when the list is missing, when no vehicle is selected, or when
		// the vehicle's modules are already read. The adapter is assigned only when a vehicle is
		// present.
		if (mModuleList != null)
		{
			Vehicle selectedVehicle = data.getSelectedVehicle();

			if (selectedVehicle != null)
			{
				assignListAdapter(data);

				if (selectedVehicle.getModulesHaveBeenRead())
				{
					mSubHeaderContainer.setVisibility(View.GONE);
				}
				else
				{
					if (data.getIsRunningOnSelectedVehicle())
					{
						mSubHeaderContainer.setVisibility(View.VISIBLE);
					}
					else
					{
						mSubHeaderContainer.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				mSubHeaderContainer.setVisibility(View.GONE);
			}
		}
		else
		{
			mSubHeaderContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNavigateFrom(Intent descendantIntent)
	{
		// When the item has no module, no "KEY_MODULE_ALLOWS_ERASE" extra is added to the intent.
		if (mUserSelectedItem.getModule() != null)
		{
			descendantIntent.putExtra("KEY_MODULE_ALLOWS_ERASE",
					mUserSelectedItem.getModule().getVehicleCodeEraseAllowed());
		}
	}

	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_module_retreive)
		{
			onRetrieveModules();
		}
	}

	private void onRetrieveModules()
	{
		// The launcher is created once and needs a UScanActivityBase host; any other host throws
		// IllegalStateException.
		if (mScanLauncher == null)
		{
			FragmentActivity activity = getActivity();

			if (activity instanceof UScanActivityBase)
			{
				mScanLauncher = new ScanLauncher((UScanActivityBase) activity);
			}
			else
			{
				throw new IllegalStateException("A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
			}
		}

		DiagnosticsItemDataDomain.Data data = getData();

		// Discovery targets the whole vehicle, so the module argument is null.
		mScanLauncher.performScan("DISCOVERMODULES", data.getSelectedVehicle(), getSelectedDiagnosticsItem().getName(), null);
	}

	protected abstract void assignListAdapter(DiagnosticsItemDataDomain.Data data);
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The item is stored before the base handler runs, so it is already set when any
		// navigation started by the base class reads it.
		mUserSelectedItem = (DiagnosticsItem) parent.getItemAtPosition(position);
		super.onItemClick(parent, v, position, id);
	}
	
	/**
	 * Shows module discovery progress on the first list item while discovery runs.
	 */
	private class DiscoverProgressDelegate extends SimpleConnectionManagerDelegate
	{
		@Override
		public void activeTaskProgress(ConnectionActivityState activityState)
		{
			// The delegate reacts only to task code 6 and only while the list exists.
			if (activityState.getActiveTaskCode() == 6 && mModuleList != null)
			{
				ListAdapter testAdapter = mModuleList.getAdapter();
				
				if (testAdapter != null && testAdapter instanceof BaseAdapter)
				{
					BaseAdapter adapter = (BaseAdapter) testAdapter;
					// Only the first row is updated, and only when it is a DiagnosticsItem with a
					// Custom destination. Its message becomes the discover-modules header text
					// followed by the progress status.
					Object potential = testAdapter.getItem(0);
					
					if (potential != null && potential instanceof DiagnosticsItem)
					{
						DiagnosticsItem firstItem = (DiagnosticsItem) potential;
						
						if (firstItem.getNavigationDestination() == DiagnosticsNavigationEvent.DesiredDestination.Custom)
						{
							String progress = activityState.getProgressStatus();
							String message = getResources().getString(R.string.SID_HEADER_DISCOVER_MODULES_ELLIPSIS).concat(progress);
							
							firstItem.setProgressMessage(message);
							// The adapter has to be notified, because changing the item alone does
							// not redraw the row.
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
