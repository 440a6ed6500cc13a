/*
 * Records one scan run as a row of the activity_log_entry table, linked by foreign keys to its
 * process, diagnostics item and vehicle, and also makes it an Android Parcelable so it can be
 * passed between components. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. The reading side rebuilds the process and the vehicle as stubs that hold only
 * their ids. Fields marked with DatabaseField are persisted by ORMLite, while scanDisplayString
 * lives only in memory and in parcels.
 */
package com.belralix.uscan.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.control.storage.ActivityLogEntryDaoImpl;

import java.util.Date;

/**
 * POJO to store data related to an UScan "run"
 *
 */
@DatabaseTable(tableName = "activity_log_entry", daoClass = ActivityLogEntryDaoImpl.class)
public class ActivityLogEntry implements Parcelable {
	public static enum DrawableType {
		Animation,
		Icon
	}
	
	/**
	 * Both the column and the parcel hold a constant by its name, so new constants can be added,
	 * but renaming one breaks every row or parcel that holds the old name.
	 */
	public static enum LogEntryResultState {
		NotComplete,
		Scanning,
		Incomplete,
		Complete,
		Passed, 
		Failed,
		Error}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one side without
	 * the other shifts every later read. The process id comes first so that the one-argument
	 * constructor can build the process stub.
	 */
	public ActivityLogEntry(Parcel in) {
		this(in.readString());
		// valueOf throws IllegalArgumentException if the name read back is no longer a constant of
		// the enum.
		logEntryResultState = ActivityLogEntry.LogEntryResultState.valueOf(in.readString()); 
		drawableType = ActivityLogEntry.DrawableType.valueOf(in.readString());
		description = in.readString();
		scanDisplayString = in.readString();
		drawableResourceName = in.readString();
		startDate = new Date(in.readLong());
		// -1 stands for no end date: a null endDate is written as -1, and reading -1 leaves
		// endDate null.
		long endDateFlag = in.readLong();
		if (endDateFlag != -1)
			endDate = new Date(endDateFlag);
		// Booleans cross the parcel as the strings "true" and "false", and any other string parses
		// to false.
		hasABSLicensedCodesInResults = Boolean.parseBoolean(in.readString());
		hasManufacturerLicensedCodesInResults = Boolean.parseBoolean(in.readString());
		vehicle = new Vehicle(); // we really only care about ID.
		vehicle.setId(in.readInt());
		id=in.readInt();
	}
		
	/**
	 * Builds the owning process from the id, with 0 and false as its other two arguments. Both
	 * license flags start false.
	 */
	public ActivityLogEntry(String processId) {
		process = new ActivityLogProcess(processId, 0, false);
		hasABSLicensedCodesInResults = false;
		hasManufacturerLicensedCodesInResults = false;
	}
	
	public ActivityLogEntry() {
		hasABSLicensedCodesInResults = false;
		hasManufacturerLicensedCodesInResults = false;
	}
	
	public boolean getHasABSLicensedCodesInResults() {
		return hasABSLicensedCodesInResults;
	}
	
	public void setHasABSLicensedCodesInResults(boolean value) {
		hasABSLicensedCodesInResults = value;
	}
	
	public boolean getHasSRSLicensedCodesInResults() {
		return hasSRSLicensedCodesInResults;
	}
	
	public void setHasSRSLicensedCodesInResults(boolean value) {
		hasSRSLicensedCodesInResults = value;
	}
	
	public boolean getHasManufacturerLicensedCodesInResults() {
		return hasManufacturerLicensedCodesInResults;
	}
	
	public void setHasManufacturerLicensedCodesInResults(boolean value) {
		hasManufacturerLicensedCodesInResults = value;
	}	

	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setDrawableResourceName(String value) {
		drawableResourceName = value;
	}
	
	public String getDrawableResourceName() {
		return drawableResourceName;
	}
	
	public void setDrawableType(ActivityLogEntry.DrawableType value) {
		drawableType = value;
	}
	
	public ActivityLogEntry.DrawableType getDrawableType() {
		return drawableType;
	}
	
	public void setScanDisplayString(String value) {
		scanDisplayString = value;
	}
	
	public String getScanDisplayString() {
		return scanDisplayString;
	}
	
	public void setDescription(String value) {
		description = value;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setLogEntryResultState(ActivityLogEntry.LogEntryResultState value) {
		logEntryResultState = value;
	}
	
	public ActivityLogEntry.LogEntryResultState getLogEntryResultState() {
		return logEntryResultState;
	}

	public void setProcess(ActivityLogProcess process) {
		this.process = process;
	}

	public ActivityLogProcess getProcess() {
		return process;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}
	
	public void setEndDate(Date date) {
		this.endDate = date;
	}
	
	public Date getEndDate() {
		return endDate;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}
	
	public void setDiagnosticsItem(DiagnosticsItem diagnosticsItem) {
		this.diagnosticsItem = diagnosticsItem;
	}

	public DiagnosticsItem getDiagnosticsItem() {
		return diagnosticsItem;
	}
	
	@DatabaseField
	private boolean isNavigatable;
	
	public boolean getIsNavigatable()
	{
		return isNavigatable;
	}
	
	public void setIsNavigatable(boolean value)
	{
		isNavigatable = value;
	}
	

	/* PRIVATE MEMBERS */
	@DatabaseField(generatedId = true) 
	private int id;
	
	@DatabaseField()
	private boolean hasABSLicensedCodesInResults;

	@DatabaseField()
	private boolean hasSRSLicensedCodesInResults;
	
	@DatabaseField()
	private boolean hasManufacturerLicensedCodesInResults;

	@DatabaseField
	private DrawableType drawableType;
	
	@DatabaseField
	private LogEntryResultState logEntryResultState;
	
	@DatabaseField
	private String description;

	/**
	 * Not a database column, so this value survives parcelling but not a save and reload.
	 */
	private String scanDisplayString;
	
	@DatabaseField
	private String drawableResourceName;
	
	@DatabaseField
	private Date startDate;

	/**
	 * The only nullable date. In a parcel its null is encoded as -1.
	 */
	@DatabaseField(canBeNull = true)
	private Date endDate;
	
	/**
	 * None of the three foreign links may be null, so process, diagnosticsItem and vehicle must
	 * all be set before the entry is saved.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private ActivityLogProcess process;

	@DatabaseField(canBeNull = false, foreign = true)
	private DiagnosticsItem diagnosticsItem;
	
	@DatabaseField(canBeNull = false, foreign = true)
	private Vehicle vehicle;

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Calls methods on process, logEntryResultState, drawableType, startDate and vehicle
		// without null checks, so all of them must be set before parcelling.
		dest.writeString(process.getId());
		dest.writeString(logEntryResultState.name());
		dest.writeString(drawableType.name());
		dest.writeString(description);
		dest.writeString(scanDisplayString);
		dest.writeString(drawableResourceName);
		dest.writeLong(startDate.getTime());
		if (endDate != null)
			dest.writeLong(endDate.getTime());
		else
			dest.writeLong(-1);
		dest.writeString(Boolean.toString(hasABSLicensedCodesInResults));
		dest.writeString(Boolean.toString(hasManufacturerLicensedCodesInResults));
		dest.writeInt(vehicle.getId());
		dest.writeInt(id);
	}	
	
	// Used to regenerate object
	public static final Parcelable.Creator<ActivityLogEntry> CREATOR = new Parcelable.Creator<ActivityLogEntry>() {
		// Logs at verbose level on each rebuild, then hands the parcel to the Parcel constructor.
		public ActivityLogEntry createFromParcel(Parcel in) {
			Log.v("ParcelableTest", "Creating from parcel");
			return new ActivityLogEntry(in);
		}

		public ActivityLogEntry[] newArray(int size) {
			return new ActivityLogEntry[size];
		}
	};
}
