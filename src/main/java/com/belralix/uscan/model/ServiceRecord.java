/*
 * Stores one completed service in the vehicle_service table through ORMLite, usually built from a
 * ServicePlanEntry with the mileage, date and notes given when the service is logged. Item and
 * action codes classify the record as a tire rotation or oil change, which then picks its
 * description and icon and keeps it out of grouping. Records order by date.
 */
package com.belralix.uscan.model;

import android.content.Context;
import android.content.res.Resources;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.R;
import com.belralix.uscan.util.StringUtils;

import java.util.Date;

/**
 * The ServiceRecord class represents one service entry in the Vehicle Service History table.
 * 
 *
 */

@DatabaseTable(tableName="vehicle_service")
public class ServiceRecord implements Comparable<ServiceRecord> {
	@DatabaseField(generatedId=true)
	private int id;
	
	@DatabaseField
	private int recNo;
	
	@DatabaseField
	private String recDescription;
	
	@DatabaseField
	private String itemCode;

	@DatabaseField
	private String actionCode;

	@DatabaseField
	private int mileage;
	
	@DatabaseField(canBeNull=true)
	private Date date;
	
	@DatabaseField
	private String notes;
	
	/**
	 * The column is declared non-null and no constructor sets it, so setVehicle must be called
	 * before the record is stored.
	 */
	@DatabaseField(canBeNull=false, foreign=true)
	private Vehicle vehicle;
	
	public ServiceRecord() {
		// Needed for ORMLite creation
	}
	
	public ServiceRecord(Context context, ServicePlanEntry record, int mileage, Date date, String notes) {
		this.recNo = record.getRecNo();
		// The description text is resolved once here and stored, so it does not follow later
		// changes to the plan entry.
		this.recDescription = StringUtils.getServiceDescription(context, record);
		this.itemCode = record.getItemCode();
		this.actionCode = record.getActionCode();
		this.mileage = mileage;
		this.date = date;
		this.notes = notes;
	}

	public int getID() {
		return id;
	}

	public int getRecordNo() {
		return recNo;
	}
	
	public String getRecordDescription() {
		return recDescription;
	}
	
	public Vehicle getVehicle() {
		return vehicle;
	}

	public int getMileage() {
		return mileage;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getNotes() {
		return notes;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getActionCode() {
		return actionCode;
	}

	public boolean allowItemGrouping() {
		return (!isOilChange() && !isTireRotation());
	}

	public void setNew() {
		// By setting the id to 0 ORMLite treats this
		// as a new record rather than the old one that has been modified.
		id = 0;
	}

	/**
	 * Only these three fields change; the codes, description and vehicle stay as they were, so the
	 * record keeps its classification.
	 */
	public void update(int mileage, Date date, String notes) {
		this.mileage = mileage;
		this.date = date;
		this.notes = notes;
	}

	public boolean isOilChange() {
		return isItemAction("CRCS", "CF");
	}
	
	public boolean isTireRotation() {
		return isItemAction("WT", "IRT");
	}

	/**
	 * Both codes must match, ignoring case, so "wt" with "irt" counts as a tire rotation.
	 */
	private boolean isItemAction(String item, String action) {
		return ((item.compareToIgnoreCase(getItemCode()) == 0) && (action.compareToIgnoreCase(getActionCode()) == 0));
	}
	
	/**
	 * Tire rotation is checked first; any record that is neither kind shows its stored
	 * description.
	 */
	public String getDescription(Resources resources) {
	    if(isTireRotation()) {
	        return resources.getString(R.string.service_rotate_tires);
	    }
	    else if(isOilChange()) {
	        return resources.getString(R.string.service_oil_change);
	    }
	    else {
	        return getRecordDescription();
	    }
	}
	
	public int getIcon() {
	    if(isTireRotation()) {
	        return R.drawable.service_tires_icon;
	    }
	    else if(isOilChange()) {
	        return R.drawable.service_oilchange_icon;
	    }
	    else {
	        return R.drawable.service_common_icon;
	    }
	}

	@Override
	public int compareTo(ServiceRecord another) {
		// Earlier dates sort first.
		return getDate().compareTo(another.getDate());
	}
}
