/*
 * Shows the vehicle garage list with search and turns list taps into vehicle broadcasts. The
 * fragment registers with the domain data manager for the vehicle profile domain and holds the
 * garage sub-domain. A search, a vehicle identification or a reconnect asks that sub-domain to
 * search, and the result comes back through update, which rebuilds the list adapter. A tap selects
 * a vehicle and a long press asks for its removal; both then request screen 1 through
 * broadcastSetScreenIntent, and the add button requests screen 3.
 */
package com.belralix.uscan.control.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.VehicleGarageListAdapter;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.GarageDataSubDomain;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.view.SearchEditText;

import java.util.List;

public class VehicleGarageFragment extends VehicleProfileNavigatorBaseFragment 
	implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DomainDataManagerDelegate, SearchEditText.OnSearchListener
{
	private GarageVehicleIdentificationDelegate vehicleIdentificationDelegate;
	private VehicleIdentificationManager vehicleIdentificationManager;
	
	private ListView vehicleList;
	private VehicleGarageListAdapter vehicleListAdapter;
	private GarageDataSubDomain mDomain;
	private SearchEditText mSearch;
	/**
	 * Latest result from update; null until the first one arrives, and refreshes from
	 * identification events are skipped until then.
	 */
	private GarageDataSubDomain.Data mData;
	/**
	 * Trace: onCreate registers and clears this flag, so the first onResume does not register
	 * twice; onPause unregisters and sets it, so the next onResume registers again.
	 */
	private boolean mRegisterDataDomainOnResume;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		vehicleIdentificationManager = VehicleIdentificationManager.getManager(getActivity());		
		vehicleIdentificationDelegate = new GarageVehicleIdentificationDelegate();

		RegisterDataDomainDelegate();		
		
		// The sub-domain is looked up by this fragment's getDataDomainKey value inside the vehicle
		// profile domain.
		mDomain = (GarageDataSubDomain)DomainDataManager
				.getDomainDataManager(getActivity())
				.getDataDomain("VehicleProfileDataDomain")
				.getSubDomain(getDataDomainKey());
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		UnRegisterDataDomainDelegate();
		// Identification callbacks are received only between onResume and onPause.
		vehicleIdentificationManager.removeDelegate(vehicleIdentificationDelegate);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if (mRegisterDataDomainOnResume)
			RegisterDataDomainDelegate();
		
		vehicleIdentificationManager.addDelegate(vehicleIdentificationDelegate);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mainView = inflater.inflate(R.layout.fragment_vehicle_garage, container, false);
		mainView.setEnabled(!isAnimationRunning);
		
		mainView.findViewById(R.id.garage_add_vehicle_button).setOnClickListener(this);
		
		vehicleList = (ListView)mainView.findViewById(R.id.garage_vehicle_listview);		
		mSearch = (SearchEditText)mainView.findViewById(R.id.search_garage);
		mSearch.setOnSearchListener(this);
		
		return mainView;
	}
	
	private void RegisterDataDomainDelegate()
	{
		DomainDataManager.getDomainDataManager(getActivity())
			.registerSubDomainDelegate("VehicleProfileDataDomain", this);
		
		mRegisterDataDomainOnResume = false;
	}
	
	private void UnRegisterDataDomainDelegate()
	{	
		DomainDataManager.getDomainDataManager(getActivity())
			.unRegisterSubDomainDelegate("VehicleProfileDataDomain", this);
		
		mRegisterDataDomainOnResume = true;
	}
	
	private void refreshData(String searchFilter)
	{
		// Results are not returned here; they arrive later through update.
		mDomain.search(searchFilter);
	}

	@Override
	public void onClick(View v) 
	{
		// switch to the add vehicle screen
		broadcastSetScreenIntent(3);		
	}
	
	private class GarageVehicleIdentificationDelegate implements VehicleIdentificationManagerDelegate 
	{
		@Override
		public void vehicleIdInitiated() 
		{	
		}

		@Override
		public void vehicleIdComplete(Vehicle selectedVehicle, List<Vehicle> vehicles) 
		{
			// Reruns the current filter so the list reflects the newly identified vehicle.
			if (selectedVehicle != null && mData != null)
			{
				refreshData(mData.getSearchFilter());
			}
		}

		@Override
		public void vehicleDisconnected(boolean isDisconnected)
		{
			// Only a reconnect refreshes; a disconnect leaves the list as it is.
			if (!isDisconnected)
			{
				if (mData != null)
				{
					refreshData(mData.getSearchFilter());
				}
			}
		}		
	}

	@Override
	public void search(String searchString) 
	{	
		refreshData(searchString);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		closeSearchKeyboard();
		selectVehicleAtPosition(position, false);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		closeSearchKeyboard();
		selectVehicleAtPosition(position, true);	
		// Returning true consumes the long press so onItemClick does not also fire for it.
		return true;
	}
	
	private void selectVehicleAtPosition(int position, boolean remove)
	{
		// Click listeners are attached only in assignListViewAdapter, so the adapter exists
		// whenever this runs.
		int vehicleId = vehicleListAdapter.getItem(position).getId();
		
		if (remove)
		{
			VehicleProfileNavigationEvent.broadcastRemoveVehicleIntent(getActivity(), vehicleId);			
		}
		else
		{
			VehicleProfileNavigationEvent.broadcastSetVehicleIntent(getActivity(), vehicleId);			
		}
		
		// Selection and removal both go on to request the same screen.
		broadcastSetScreenIntent(1);
	}
	
	private void closeSearchKeyboard()
	{
		if (mSearch != null)
		{
			InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    mgr.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
		}
	}
	
	private void assignListViewAdapter(GarageDataSubDomain.Data data)
	{
		// A new adapter is built for each result over its filtered vehicles, and the click
		// listeners are attached along with it.
		vehicleListAdapter = new VehicleGarageListAdapter(getActivity(), R.layout.list_item_vehicle_garage, 
				data.getFilteredVehicles());
		
		vehicleList.setAdapter(vehicleListAdapter);
		vehicleList.setOnItemClickListener(this);
		vehicleList.setOnItemLongClickListener(this);
	}

	@Override
	public void update(KeyedDataDomain<?> keyedDataDomain) 
	{
		GarageDataSubDomain domain = (GarageDataSubDomain)keyedDataDomain;
		mData = domain.getData();
				
		// The data is stored even when the result state is false, so later refreshes keep its
		// search filter, but the list is left unchanged.
		if (domain.getResultState())
		{
			assignListViewAdapter(mData);				
		}
	}

	@Override
	public String getDataDomainKey() 
	{
		return "GarageDataDomain";
	}
}
