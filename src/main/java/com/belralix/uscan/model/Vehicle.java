/*
 * Maps one row of the ORMLite "vehicles" table, read and written through VehicleDaoImpl. Year,
 * make, model, engine, mileage and flags are plain columns. The VIN and permanent vehicle ID
 * travel inside a serialized VehicleIDDataBlock, and the profile is serialized the same way.
 * Attributes, modules, service records and service plan entries are lazy foreign collections, and
 * each add method also points the child back at this vehicle. Two foreign log entries hold the
 * last scans, and navigation state lives only in memory. getLastServiceFor searches the service
 * records for the newest entry of one kind.
 */
package com.belralix.uscan.model;

import android.content.res.Resources;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.control.storage.VehicleDaoImpl;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Vehicle database model.
 *
 **/
@DatabaseTable(tableName = "vehicles", daoClass = VehicleDaoImpl.class)
public class Vehicle
{
    public Vehicle()
    {
        // ORMLite needs a no-argument constructor to build rows on query. This one delegates with
        // ID 0, null strings and mileage 0, so the data block and profile still get empty
        // instances rather than null.
        this(0, null, null, null, null, null, null, 0);
    }

    public Vehicle(int permanentVehicleID, String nickName, String year, String make, String model, String vin,
                   String engineStr, int mileage)
    {
        this.engine = engineStr;
        this.nickName = nickName;
        this.year = year;
        this.make = make;
        this.model = model;
        this.mileage = mileage;
        // Only attributes gets a list here. modules, serviceRecords and servicePlan stay null
        // until a setter assigns them or ORMLite fills them on load.
        this.attributes = new ArrayList<VehicleAttribute>(10);
        // Stored as an int flag where 1 means on, the same as the column default.
        this.reminders = 1;
        // The VIN and permanent vehicle ID have no columns of their own; they are kept inside the
        // serialized data block.
        this.dataBlock = new VehicleIDDataBlock();
        this.dataBlock.setVIN(vin);
        this.dataBlock.setPermanentVehicleID(permanentVehicleID);
        this.profile = new VehicleProfile();
    }

    public Vehicle(VehicleIDDataBlock vehicleIDDataBlock, VehicleProfile profile,
            String nickName, String year, String make, String model, String engineStr, int aMileage)
    {
        this.engine = engineStr;
        this.nickName = nickName;
        this.year = year;
        this.make = make;
        this.model = model;
        this.mileage = aMileage;
        // Unlike the other constructor, this one does not assign reminders, so it keeps the int
        // default 0 and getReminders returns false until setReminders is called.
        this.attributes = new ArrayList<VehicleAttribute>(10);

        // A null block or profile is replaced by an empty instance, so right after construction
        // getDataBlock and getProfile return non-null values.
        if (vehicleIDDataBlock != null)
        {
            this.dataBlock = vehicleIDDataBlock;
        }
        else
        {
            this.dataBlock = new VehicleIDDataBlock();
        }

        if (profile != null)
        {
            this.profile = profile;
        }
        else
        {
            this.profile = new VehicleProfile();
        }
    }

    /**
     * The database assigns this key on insert; it stays 0 on an object that has not been created
     * yet.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String engine;

    @DatabaseField
    private String nickName;

    @DatabaseField
    private String year;

    @DatabaseField
    private String make;

    @DatabaseField
    private String model;

    @DatabaseField
    private int mileage;

    @DatabaseField
    private int avgMiles;

    @DatabaseField
    private int avgMilesUnit;

    @DatabaseField
    private Date createdDate;

    @DatabaseField
    private Date modifiedDate;

    /**
     * With eager false, ORMLite loads the children when the collection is iterated, not together
     * with the vehicle row.
     */
    @ForeignCollectionField(eager = false)
    private Collection<VehicleAttribute> attributes;

    @DatabaseField
    private boolean modulesHaveBeenRead;

    @ForeignCollectionField(eager = false)
    private Collection<VehicleModuleXRef> modules;

    @ForeignCollectionField(eager = false)
    private Collection<ServiceRecord> serviceRecords;

    @ForeignCollectionField(eager = false)
    private Collection<ServicePlanEntry> servicePlan;

    /**
     * The column default of 1 applies to inserts that carry no value; getReminders and
     * setReminders map the int to a boolean.
     */
    @DatabaseField(defaultValue = "1")
    private int reminders;

    @DatabaseField
    private boolean recalcServicePlan;

    // Not persisted.
    private VehicleNavigationState navigationState;

    /**
     * foreignAutoRefresh makes ORMLite read the referenced entry's fields along with the vehicle,
     * so refreshLastScannedDisplays can call getEndDate without a query of its own.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private ActivityLogEntry lastLogEntry;

    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private ActivityLogEntry lastLogQuickCheckLogEntry;

    /**
     * SERIALIZABLE stores the whole object as a byte blob, so the VehicleIDDataBlock class must
     * stay serialization-compatible with rows already stored.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private VehicleIDDataBlock dataBlock;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private VehicleProfile profile;

    @DatabaseField
    private boolean isUpgradeRequired;

    /* recreate the last scanned values based on new locale */
    public void refreshLastScannedDisplays(Resources res)
    {
        // Rebuilds the cached display text of each last-scan entry from its end date, skipping any
        // entry that is null. Nothing is saved here; only the in-memory entries change.
        if (lastLogQuickCheckLogEntry != null)
        {
            lastLogQuickCheckLogEntry.setScanDisplayString(UScanConvert
                    .leoDateToLastScannedDisplay(res, lastLogQuickCheckLogEntry.getEndDate()));
        }

        if (lastLogEntry != null)
        {
            lastLogEntry.setScanDisplayString(UScanConvert.leoDateToLastScannedDisplay(res, lastLogEntry.getEndDate()));
        }
    }

    public void initializeNavigationState(Resources res)
    {
        // Because the state is not persisted, it must be built again after the vehicle is loaded
        // before getNavigationState returns non-null.
        this.navigationState = new VehicleNavigationState(res);
    }

    public VehicleNavigationState getNavigationState()
    {
        return navigationState;
    }

    public void setNavigationState(VehicleNavigationState aState)
    {
        this.navigationState = aState;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getMileage()
    {
        return mileage;
    }

    public void setMileage(int mileage)
    {
        this.mileage = mileage;
    }

    public int getAverageMiles()
    {
        return avgMiles;
    }

    public int getAverageMilesUnit()
    {
        return avgMilesUnit;
    }

    public void setAverageMiles(int avgMiles)
    {
        this.avgMiles = avgMiles;
    }

    public void setAverageMilesUnit(int avgMilesUnit)
    {
        this.avgMilesUnit = avgMilesUnit;
    }

    public boolean getReminders()
    {
        // Any non-zero stored value counts as on.
        return reminders != 0;
    }

    public void setReminders(boolean reminders)
    {
        this.reminders = reminders ? 1 : 0;
    }

    public void setRecalculateServicePlan(boolean shouldRecalculate)
    {
        this.recalcServicePlan = shouldRecalculate;
    }

    public boolean getRecalculateServicePlan()
    {
        return recalcServicePlan;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getYear()
    {
        return year;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public String getMake()
    {
        return make;
    }

    public void setMake(String make)
    {
        this.make = make;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public String getEngine()
    {
        return engine;
    }

    public void setEngine(String engine)
    {
        this.engine = engine;
    }

    public Date getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate()
    {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public Collection<VehicleAttribute> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Collection<VehicleAttribute> attributes)
    {
        this.attributes = attributes;
    }

    public void addAttribute(VehicleAttribute attribute)
    {
        this.attributes.add(attribute);
        // Setting the back-reference makes the child's foreign key point at this vehicle when the
        // child is saved.
        attribute.setVehicle(this);
    }

    public ActivityLogEntry getLastLogEntry()
    {
        return lastLogEntry;
    }

    public void setLastLogEntry(ActivityLogEntry lastLogEntry)
    {
        this.lastLogEntry = lastLogEntry;
    }

    public boolean getModulesHaveBeenRead()
    {
        return modulesHaveBeenRead;
    }

    public void setModulesHaveBeenRead(boolean modulesHaveBeenRead)
    {
        this.modulesHaveBeenRead = modulesHaveBeenRead;
    }

    public Collection<VehicleModuleXRef> getModules()
    {
        return modules;
    }

    public void setModules(Collection<VehicleModuleXRef> aModules)
    {
        modules = aModules;
    }

    public void addModule(VehicleModuleXRef addedModule)
    {
        // Requires modules to have been set or loaded by ORMLite, since neither constructor
        // assigns it.
        this.modules.add(addedModule);
        addedModule.setVehicle(this);
    }

    public Collection<ServiceRecord> getServiceRecords()
    {
        return serviceRecords;
    }

    public void setServiceRecords(Collection<ServiceRecord> aServiceRecords)
    {
        serviceRecords = aServiceRecords;
    }

    public void addServiceRecord(ServiceRecord addedRecord)
    {
        // Requires serviceRecords to have been set or loaded first, just as addModule needs
        // modules.
        this.serviceRecords.add(addedRecord);
        addedRecord.setVehicle(this);
    }

    public Collection<ServicePlanEntry> getServicePlan()
    {
        return servicePlan;
    }

    public void setServicePlan(Collection<ServicePlanEntry> aServicePlan)
    {
        servicePlan = aServicePlan;
    }

    public void addServicePlan(ServicePlanEntry addedPlan)
    {
        // Requires servicePlan to have been set or loaded first.
        this.servicePlan.add(addedPlan);
        addedPlan.setVehicle(this);
    }

    public void setLastLogQuickCheckLogEntry(ActivityLogEntry logEntry)
    {
        this.lastLogQuickCheckLogEntry = logEntry;
    }

    public ActivityLogEntry getLastLogQuickCheckLogEntry()
    {
        return this.lastLogQuickCheckLogEntry;
    }

    public VehicleIDDataBlock getDataBlock()
    {
        return dataBlock;
    }

    public VehicleProfile getProfile()
    {
        return profile;
    }

    public void setProfile(VehicleProfile profile)
    {
        this.profile = profile;
    }

    public boolean getIsUpgradeRequired()
    {
        return this.isUpgradeRequired;
    }

    public void setIsUpgradeRequired(boolean isUpgradeRequired)
    {
        this.isUpgradeRequired = isUpgradeRequired;
    }

    public String getYearMakeModel()
    {
        // Null parts print as the text null; for example, year 2010 with null make and model gives
        // "2010 null null".
        return (this.year + " " + this.make + " " + this.model);
    }

    @Override
    public String toString()
    {
        // Falls back to year, make and model when the nickname is null or empty.
        if (nickName == null || nickName.length() == 0)
        {
            return getYearMakeModel();
        }
        return nickName;
    }

    public ServiceRecord getLastServiceFor(int serviceID)
    {
        // Does a linear scan that keeps the record with the latest date among those whose record
        // number equals serviceID, and returns null when none match. Matching records need
        // non-null dates. Only a strictly later date replaces the kept record, so for matches
        // dated day 5, day 9 and day 9 the first day-9 record is returned.
        ServiceRecord lastService = null;

        for (ServiceRecord record : getServiceRecords())
        {
            if (record.getRecordNo() == serviceID)
            {
                if (lastService != null)
                {
                    if (record.getDate().getTime() > lastService.getDate().getTime())
                    {
                        lastService = record;
                    }
                }
                else
                {
                    lastService = record;
                }
            }
        }

        return lastService;
    }
}
