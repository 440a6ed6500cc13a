package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Calendar;
import java.util.Date;

/**
 * The ServicePlanEntry class represents one record in the Vehicle Maintenance table.
 * Unlike the latter, it provides an 'ID' field as a unique key.
 * 
 *
 */

public class ServicePlanEntry implements Comparable<ServicePlanEntry> {
	/**
	 * Thresholds for Due status: within 500 miles for mileage-based entries, within 15 days for
	 * date-based ones.
	 */
	public static final int SERVICE_DUE_MILES = 500;
	public static final int SERVICE_DUE_DAYS = 15;

	@DatabaseField(generatedId=true)
	private int id;
	
	@DatabaseField
	private int recNo;
	
	@DatabaseField
	private String recDescription;

	@DatabaseField
	private int mileage;
	
	@DatabaseField
	private Date date;
	
	@DatabaseField
	private float intervalMonths;
	
	@DatabaseField
	private int intervalMiles;
	
	@DatabaseField
	private String itemCode;

	@DatabaseField
	private String actionCode;
	
	@DatabaseField
	private String frequencyCode;
	
	@DatabaseField
	private boolean basedOnMileage; // determines if this entry contains a date in the future (false) or mileage (true)
	
	@DatabaseField
	private boolean notified;
	
	/**
	 * Must be set through setVehicle before saving, since the column cannot be null; getStatus
	 * also reads it.
	 */
	@DatabaseField(canBeNull=false, foreign=true)
	private Vehicle vehicle;
	
	public ServicePlanEntry() {
		// Needed for ORMLite creation
	}
	
	/**
	 * Copies the schedule data from the maintenance unit; the vehicle is not set here.
	 */
	public ServicePlanEntry(MaintenanceRecord unit, int mileage, Date date, boolean basedOnMileage) {
		this.mileage = mileage;
		this.basedOnMileage = basedOnMileage;
		this.recNo = unit.getRecNo();
		this.recDescription = unit.toString();
		this.intervalMonths = unit.getIntervalMonths();
		this.intervalMiles = unit.getIntervalMiles();
		this.actionCode = unit.getActionCode();
		this.itemCode = unit.getItemCode();
		this.frequencyCode = unit.getFrequencyCode();
		setDate(date);
	}
	
	public ServicePlanEntry(Date date, String description, String itemCode, String actionCode) {
		this.itemCode = itemCode;
		this.actionCode = actionCode;
		this.recDescription = description;
		setDate(date);
	}
	
	// Only the Date portion of the Date field is used, and we set it to the noon hour
	// to eliminate any possible time zone 'extremes' when converting between it and a String date
	private void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		this.date = calendar.getTime();
	}
	
	public int getID() {
		return id;
	}
	
	public int getRecNo() {
		return recNo;
	}
	
	public String getDescription() {
		return recDescription;
	}
	
	public boolean getBasedOnMileage() {
		return basedOnMileage;
	}
	
	public enum Status { Normal, Due, Overdue };
	
	// Note - vehicle.getMileage() must be up to date for this to work right.
	public Status getStatus() {
		// Example: entry at 30,000 miles, vehicle at 29,600. It is not past the entry, and 29,600
		// + 500 >= 30,000, so it is Due. At exactly 30,000 it is still Due, not Overdue.
		if(basedOnMileage) {
			if (vehicle.getMileage() > mileage) {
				return Status.Overdue;
			}
			
			if (vehicle.getMileage() + SERVICE_DUE_MILES >= mileage) {
				return Status.Due;
			}
		}
		else {
			long milliseconds = System.currentTimeMillis();
			// The stored date is noon of the due day, so the entry turns Overdue from noon on.
			if(milliseconds > date.getTime()) {
				return Status.Overdue;
			}
			
			// 15 days is 1,296,000,000 ms, computed in int arithmetic; the product stays within
			// int range only while SERVICE_DUE_DAYS is 24 or less.
			if(milliseconds + SERVICE_DUE_DAYS*24*60*60*1000 > date.getTime()) {
				return Status.Due;
			}
		}
		
		return Status.Normal;
	}

	public int getMileage() {
		return mileage;
	}
	
	public Date getDate() {
		return date;
	}
	
	public int getIntervalMiles() {
		return intervalMiles;
	}
	
	public float getIntervalMonths() {
		return intervalMonths;
	}
	
	public String getItemCode() {
		return itemCode;
	}

	public String getActionCode() {
		return actionCode;
	}

	public String getFrequencyCode() {
		return frequencyCode;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public boolean getNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}
	
	public boolean isOilChange() {
		return (isItemAction("CRCS", "CF") || isItemAction("OFLT", "REP"));
	}
	
	public boolean isTireRotation() {
		return (isItemAction("WT", "IRT"));
	}

	/**
	 * Both stored codes must be non-null, or this throws.
	 */
	private boolean isItemAction(String item, String action) {
		return ((item.compareToIgnoreCase(getItemCode()) == 0) && (action.compareToIgnoreCase(getActionCode()) == 0));
	}
	
	// Oil change and tire rotation entries are never combined
	public boolean allowItemGrouping() {
		return (!isOilChange() && !isTireRotation());
	}

	@Override
	public int compareTo(ServicePlanEntry entry) {
		if (entry == null) {
			return 1;
		}
		
		if (getStatus() != entry.getStatus()) {
			if (getStatus() == Status.Overdue) {
				return -1;
			}
			
			// Status.Due sorts before Status.Normal
			if (getStatus() == Status.Due && entry.getStatus() == Status.Normal){
				return -1;
			}
			
			return 1;
		}

		return date.compareTo(entry.date);
	}
}
