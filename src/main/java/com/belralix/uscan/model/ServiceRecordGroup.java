package com.belralix.uscan.model;

import android.content.res.Resources;

import com.j256.ormlite.field.DatabaseField;
import com.belralix.uscan.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ServiceRecordGroup describes a grouped set of service records that belong together
 * under one date.  The idea is that this class successfully merges the data stored in
 * the service history data structure with the necessary user interfacing data.
 * 
 *
 */

public class ServiceRecordGroup implements Comparable<ServiceRecordGroup> {
	@DatabaseField
	private Date date;
	/**
	 * Records keep insertion order, and every method reading the first record throws on an empty
	 * group.
	 */
	private List<ServiceRecord> mEntries;
	
	/**
	 * construct a new instance of this service record group
	 */
	public ServiceRecordGroup(Date date) {
		this.date = date;
		mEntries = new ArrayList<ServiceRecord>();
	}

	public Date getDate() {
		return date;
	}
	
	/**
	 * add a service record to this group.  
	 * The caller is responsible for ensuring that the record belongs in this group.
	 * @param inEntry the service record to add to this group
	 */
	public void add(ServiceRecord inEntry) {
		mEntries.add(inEntry);
	}
	
	/**
	 * return the common description for this group of service records.  A group
	 * holding more than one record is described as "Recommended Service"; otherwise
	 * the description of its single record is used.
	 * @return the common description of this grouped record.
	 */
	public String getDescription(Resources resources) {
	    // Example: two records on one date give "Recommended Service" even if both are oil
	    // changes, while a single record uses its own description.
	    if(mEntries.size() > 1) {
	        return resources.getString(R.string.service_recommended_service);
	    }
	    else {
	        return mEntries.get(0).getDescription(resources);
	    }
	}
	
	/**
	 * returns the resource id of the icon that is associated with this group. 
	 * @return the resource id of the icon handle associated with this group.
	 */
	public int getIcon() {
		// The icon follows the first record only, even when the group holds several.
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
	
	public List<ServiceRecord> getEntries() {
		return mEntries;
	}
	
	public ServiceRecord get(int index) {
		return mEntries.get(index);
	}
	
	/**
	 * implementation of the compareTo method.
	 */
	@Override
	public int compareTo(ServiceRecordGroup another) {
		// Sorts by date only, and a null argument sorts before this group. This group's date must
		// be non-null.
		if(another == null) {
			return 1;
		}
		return date.compareTo(another.date);
	}
}
