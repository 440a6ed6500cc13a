/*
 * Keeps a filtered view of the garage's vehicles under a parent domain. The list comes from the
 * vehicle profile domain and is narrowed by a search text the UI sets. search stores the filter
 * under a lock and asks the manager to refresh this sub domain. doInBackground then snapshots the
 * filter, copies the profile's vehicle data, and filters by prefix on nickname, make or model.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.model.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class GarageDataSubDomain extends KeyedDataSubDomain<GarageDataSubDomain.Data> {
	
	public static final String KEY = "GarageDataDomain";
	
	/**
	 * Guards mSearchFilter and the published Data's filter, which the UI thread writes in search
	 * while the background thread reads them.
	 */
	private ReentrantLock mLock = new ReentrantLock();
	
	private String mSearchFilter = "";

	public GarageDataSubDomain()
	{
		super();
	}
	
	/**
	 * The filter is stored first and the refresh is started after the lock is released, so the
	 * background run reads the new text.
	 */
	public void search(String searchFilter)
	{
		mLock.lock();
		try {
			mSearchFilter = searchFilter;
			if (mData != null)
				mData.setSearchFilter(searchFilter);
		} finally {
			mLock.unlock();
		}
		// getParent must already be set, which happens when the parent domain adds this sub
		// domain.
		DomainDataManager.initiateSubDomainRefresh(this.getParent().getKey(), this.getKey(), false);
	}
	
	@Override
	public void doInBackground(Context context)
	{
		Log.i("UScan", "Garage data domain doInBackground");
		
		// prevents overwriting user input on search text.
		String searchFilter = "";
		// The filter is copied once under the lock, so typing during the run cannot change it
		// halfway through.
		mLock.lock();
		searchFilter = mSearchFilter;
		mLock.unlock();
		
		DomainDataManager dataManager = DomainDataManager.getDomainDataManager(context);
		VehicleProfileDataDomain vpd = (VehicleProfileDataDomain) dataManager.getDataDomain("VehicleProfileDataDomain");
		boolean result = vpd.getResultState();
		
		if (result)
		{
			Data data = new Data(vpd);
			data.setSearchFilter(searchFilter);
			List<Vehicle> vehicles = data.getAvailableVehicles();
			// Without a search the filtered list is the profile's own vehicle list, not a copy.
			data.setFilteredVehicles(searchVehicles(vehicles, data.getSearchFilter()));
			mData = data;
			setResultState(true);
		}
		else
		{
			// Only the state changes here, and the last successful Data stays in mData.
			setResultState(false);
		}
	}
	
	private List<Vehicle> searchVehicles(List<Vehicle> vehicles, String searchFilter)
	{
		// A null or empty filter returns the input list itself unchanged.
		if (searchFilter == null || searchFilter.length() == 0)
		{
			return vehicles;
		}
		
		// the vehicle fields are compared in lower case
		searchFilter = searchFilter.toLowerCase();
		
		List<Vehicle> result = new ArrayList<Vehicle>(8);
		
		// search by nickname, make, model
		for (Vehicle v : vehicles)
		{
			boolean match = false;
			
			String nickName = v.getNickName();
			String make = v.getMake();
			String model = v.getModel();
			
			// Matching is by case-insensitive prefix. For a vehicle with make "Honda" and model
			// "Civic", the filter "Ci" matches through the model, while "vic" matches nothing.
			if ((nickName != null && nickName.toLowerCase().startsWith(searchFilter)) || (make != null && make.toLowerCase().startsWith(searchFilter)) || (model != null && model.toLowerCase().startsWith(searchFilter)))
			{
				match = true;
			}
			
			if (match)
				result.add(v);
		}
		
		return result;
	}

	@Override
	public String getKey() {
		return KEY;
	}
	
	public static class Data extends VehicleProfileDataDomain.Data
	{
		private List<Vehicle> mFilteredVehicles;
		private String mSearchFilter;
		
		public List<Vehicle> getFilteredVehicles() {
			return mFilteredVehicles;
		}
		public void setFilteredVehicles(List<Vehicle> filteredVehicles) {
			this.mFilteredVehicles = filteredVehicles;
		}
		public String getSearchFilter() {
			return mSearchFilter;
		}
		public void setSearchFilter(String searchFilter) {
			this.mSearchFilter = searchFilter;
		}


		/**
		 * Copies the vehicle lists and counts from the profile domain's current data, then starts
		 * with an empty filter and an empty filtered list.
		 */
		public Data(VehicleProfileDataDomain vpd)
		{
			VehicleProfileDataDomain.Data data = vpd.getData();
			setAvailableVehicles(data.getAvailableVehicles());
			setSelectedVehicle(data.getSelectedVehicle());
			setOEMCount(data.getOEMCount());
			setCommonCount(data.getCommonCount());
			mSearchFilter = "";
			mFilteredVehicles = new ArrayList<Vehicle>();
		}
	}

}
