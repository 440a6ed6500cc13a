/*
 * Persists Vehicle rows through ORMLite together with their dependent rows: attributes, module
 * cross-references and activity log entries. Each constructor builds the base Vehicle DAO and then
 * obtains the three companion DAOs that the other methods depend on. create and delete cascade by
 * hand across those tables. saveVehicleModules matches a vehicle's in-memory module list by name
 * against the stored cross-references. Methods return ORMLite affected-row counts, and callers
 * treat 1 as success.
 */
package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.util.UScanConvert;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class VehicleDaoImpl extends BaseDaoImpl<Vehicle, Integer> implements VehicleStore.VehicleDao {

	/**
	 * These must match the column names ORMLite uses for the related model fields; both vehicle
	 * foreign keys use the same column, vehicle_id.
	 */
	private static final String FK_VEHICLEATTRIBUTE_VEHICLE = "vehicle_id";
	private static final String FK_VEHICLEMODULEXREF_VEHICLE = "vehicle_id";
	private static final String FK_VEHICLEMODULEXREF_MODULE = "module_id";
	private static final String COL_VEHICLEMODULEXREF_READINDEX = "readIndex";
	private static final String COL_VEHICLEMODULEXREF_LOOKUPINDEX = "lookupIndex";
	private static final String COL_VEHICLEMODULEXREF_ERASEINDEX = "eraseIndex";
	private Dao<VehicleAttribute, Integer> attributeDao;
	private Dao<VehicleModuleXRef, Integer> moduleXRefDao;
	private ActivityLogEntryDaoImpl logEntryDao;

	public VehicleDaoImpl(ConnectionSource cs) throws SQLException {

		super(cs, Vehicle.class);
		initAttributeDao(cs);
	}

	public VehicleDaoImpl(ConnectionSource cs, DatabaseTableConfig<Vehicle> tb) throws SQLException {

		super(cs, tb);
		initAttributeDao(cs);
	}

	public VehicleDaoImpl(ConnectionSource cs, Class<Vehicle> p) throws SQLException {

		super(cs, p);
		initAttributeDao(cs);
	}

	/**
	 * Every constructor calls this right after super, so the companion DAOs exist before any other
	 * method can run.
	 */
	private void initAttributeDao(ConnectionSource cs) throws SQLException {

		attributeDao = DaoManager.createDao(cs, VehicleAttribute.class);
		// The cast requires the ActivityLogEntry DAO for this connection to be an
		// ActivityLogEntryDaoImpl; otherwise a ClassCastException aborts construction.
		logEntryDao = (ActivityLogEntryDaoImpl)DaoManager.createDao(cs, ActivityLogEntry.class);
		moduleXRefDao = DaoManager.createDao(cs, VehicleModuleXRef.class);
	}

	/**
	 * Every update through this DAO refreshes the GMT modified date, including the one that ends
	 * saveVehicleModules.
	 */
	@Override
	public int update(Vehicle v) throws SQLException {

		v.setModifiedDate(UScanConvert.currentDateInGMT());
		return super.update(v);
	}

	@Override
	public int create(Vehicle v) throws SQLException {

		int retVal = 0;
		// Created and modified dates start out identical.
		v.setCreatedDate(UScanConvert.currentDateInGMT());
		v.setModifiedDate(v.getCreatedDate());
		retVal = super.create(v);
		// Dependent rows are written only after the vehicle row exists. Each loop stops at the
		// first count other than 1 and returns it, leaving earlier inserts in place. For example,
		// if the vehicle insert returns 1 and the second attribute insert returns 0, the module
		// loop is skipped and create returns 0.
		if (retVal == 1) {
			// create attributes
			for (VehicleAttribute attribute : v.getAttributes()) {
				attribute.setVehicle(v);
				retVal = attributeDao.create(attribute);
				if (retVal != 1)
					break; // we'll return the fail
			}
			// if everything ok, do module associations
			if (retVal == 1) {
				Collection<VehicleModuleXRef> modules = v.getModules();
				// Unlike the attributes, the module collection may be null or empty, and then
				// nothing is written.
				if (modules != null && modules.size() > 0) {
					for (VehicleModuleXRef xref : modules) {
						retVal = moduleXRefDao.create(xref);
						if (retVal != 1)
							break;
					}
				}
			}
		}

		return retVal;
	}

	@Override
	public int delete(Vehicle v) throws SQLException {

		// delete all of the reference objects that will be orphaned when we delete this, first
		QueryBuilder<ActivityLogEntry, Integer> qb = logEntryDao.queryBuilder();
		// The log entries are filtered on the vehicle_id column. They are removed one at a time,
		// and a count of 0 or less returns at once, leaving the attributes, cross-references and
		// vehicle untouched.
		qb.where().eq(FK_VEHICLEATTRIBUTE_VEHICLE, v.getId());
		PreparedQuery<ActivityLogEntry> pq = qb.prepare();
		for (ActivityLogEntry entry : logEntryDao.query(pq)) {
			int retVal = logEntryDao.delete(entry);
			if (retVal <= 0)
				return retVal; // will abort

		}
		// delete the attributes
		DeleteBuilder<VehicleAttribute, Integer> db = attributeDao.deleteBuilder();
		// Bulk deletes: their counts are not examined, and only the final vehicle delete decides
		// the result.
		db.where().eq(FK_VEHICLEATTRIBUTE_VEHICLE, v.getId());
		attributeDao.delete(db.prepare());

		// delete the module association records
		DeleteBuilder<VehicleModuleXRef, Integer> xd = moduleXRefDao.deleteBuilder();
		xd.where().eq(FK_VEHICLEMODULEXREF_VEHICLE, v.getId());
		moduleXRefDao.delete(xd.prepare());
		return super.delete(v); // delete the vehicle itself
	}

	@Override
	public int saveVehicleModules(Vehicle v) throws SQLException {

		int retVal = 0;

		// first, set all records for this vehicle indices to min int
		UpdateBuilder<VehicleModuleXRef, Integer> xb = moduleXRefDao.updateBuilder();
		// All three indices of this vehicle's cross-references are first set to Integer.MIN_VALUE.
		// Rows whose name is not in v.getModules() keep that value. For example, with stored A and
		// B and in-memory B and C, B is updated, C is created and A keeps MIN_VALUE.
		xb.updateColumnValue(COL_VEHICLEMODULEXREF_ERASEINDEX, Integer.MIN_VALUE);
		xb.updateColumnValue(COL_VEHICLEMODULEXREF_READINDEX, Integer.MIN_VALUE);
		xb.updateColumnValue(COL_VEHICLEMODULEXREF_LOOKUPINDEX, Integer.MIN_VALUE);
		xb.where().eq(FK_VEHICLEMODULEXREF_VEHICLE, v.getId());
		xb.update();

		// get the existing xrefs for this vehicle from database
		List<VehicleModuleXRef> existingXRefs = getVehicleModules(v);

		// now, look for our own modules in the list and update if existing otherwise create new entry
		for (VehicleModuleXRef xref : v.getModules()) {
			VehicleModuleXRef match = null;
			xref.setVehicle(v);
			for (VehicleModuleXRef existingXRef : existingXRefs) {
				// Matching is by module name, using a linear scan of the stored rows for each
				// in-memory module.
				if (xref.getName().equals(existingXRef.getName())) {
					match = existingXRef;
					break;
				}
			}
			if (match == null) {
				// no match, new record
				retVal = moduleXRefDao.create(xref);
			} else {
				// match, update it
				match.setEraseIndex(xref.getEraseIndex());
				match.setReadIndex(xref.getReadIndex());
				match.setLookupIndex(xref.getLookupIndex());
				retVal = moduleXRefDao.update(match);
			}
			if (retVal != 1)
				break;
		}
		// retVal starts at 0, so an empty module list returns 0 and leaves the modulesHaveBeenRead
		// flag unchanged. The flag is set only when the last write returned 1.
		if (retVal == 1) {
			// if things went okay, we'll set the flag on the vehicle
			v.setModulesHaveBeenRead(true);
			retVal = update(v);
		}

		return retVal;
	}

	@Override
	public List<VehicleModuleXRef> getVehicleModules(Vehicle vehicle) throws SQLException {

		List<VehicleModuleXRef> xRefs = null;
		QueryBuilder<VehicleModuleXRef, Integer> qb = moduleXRefDao.queryBuilder();
		// Returns an empty list when the vehicle has no cross-references.
		qb.where().eq(FK_VEHICLEMODULEXREF_VEHICLE, vehicle.getId());
		xRefs = moduleXRefDao.query(qb.prepare());

		return xRefs;
	}

    @Override
    public int updateVehicleModuleLogEntry(Vehicle vehicle, DiagnosticsModule module, ActivityLogEntry logEntry) throws SQLException {
        QueryBuilder<VehicleModuleXRef, Integer> qb = moduleXRefDao.queryBuilder();
        // Only the first row matching both module and vehicle ids is updated. The method returns 0
        // when no cross-reference exists.
        qb.where().eq(FK_VEHICLEMODULEXREF_MODULE, module.getId()).and().eq(FK_VEHICLEMODULEXREF_VEHICLE, vehicle.getId());
        int result = 0;
        VehicleModuleXRef crossRef = qb.queryForFirst();
        if (crossRef != null) {
            crossRef.setLastLogEntry(logEntry);
            result = moduleXRefDao.update(crossRef);
        }
        return result;
    }


}
