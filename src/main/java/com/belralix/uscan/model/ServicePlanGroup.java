package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.belralix.uscan.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ServicePlanGroup describes a grouped set of services that are intended to be consumed by
 * the iterator for the Service Plan screen.  the ServicePlanGroup will handle its group's
 * Dates.  The idea is that this class successfully merges the data stored in the service plan
 * data structure with the necessary user interfacing data.
 * 
 *
 */

public class ServicePlanGroup implements Comparable<ServicePlanGroup> {
	@DatabaseField
	private Date date;
	/**
	 * Entries keep insertion order. The first entry alone decides description, icon, grouping and
	 * status, and every method reading it throws on an empty group.
	 */
	private List<ServicePlanEntry> mEntries;
	
	/**
	 * construct a new instance of this service plan group
	 */
	public ServicePlanGroup(Date date) {
		this.date = date;
		mEntries = new ArrayList<ServicePlanEntry>();
	}

	public Date getDate() {
		return date;
	}
	
	/**
	 * add a service entry to this group.  
	 * The caller is responsible for ensuring that the entry belongs in this group.
	 * @param inEntry the service entry to add to this group
	 */
	public void add(ServicePlanEntry inEntry) {
		mEntries.add(inEntry);
	}
	
	/**
	 * return the common description for this group of service entries.  This
	 * method uses the first entry of the group to tell tire rotations and oil
	 * changes apart; any other group gets "Recommended Service".
	 * @return the string resource id of the common description of this group.
	 */
	public int getDescription() {
		if(mEntries.get(0).isTireRotation()) {
			return R.string.service_rotate_tires;
		}
		else if(mEntries.get(0).isOilChange()) {
			return R.string.service_oil_change;
		}
		else {
			return R.string.service_recommended_service;
		}
	}
	
	/**
	 * returns the resource id of the icon that is associated with this group. 
	 * @return the resource id of the icon handle associated with this group.
	 */
	public int getIcon() {
		if(mEntries.get(0).isTireRotation()) {
			return R.drawable.service_tires_icon;
		}
		else if(mEntries.get(0).isOilChange()) {
			return R.drawable.service_oilchange_icon;
		}
		else {
			return R.drawable.service_common_icon;
		}
	}
	
	/**
	 * returns true if this group allows more than one item grouping.
	 * @return true if more than one item can be added to this group.
	 */
	public boolean allowItemGrouping() {
		return mEntries.get(0).allowItemGrouping();
	}
	
	/**
	 * Returns the live list, so changes to it change the group.
	 */
	public List<ServicePlanEntry> getEntries() {
		return mEntries;
	}
	
	public ServicePlanEntry get(int index) {
		return mEntries.get(index);
	}
	
	public ServicePlanEntry.Status getStatus() {
		return mEntries.get(0).getStatus();
	}

	/**
	 * implementation of the compareTo method.
	 */
	@Override
	public int compareTo(ServicePlanGroup another) {
		// Groups sort by date only, and a null argument sorts before this group. This group's date
		// must be non-null.
		if(another == null) {
			return 1;
		}
		return date.compareTo(another.date);
	}
}
