/*
 * Acts as a process-wide facade over the vehicle database. getVehicleStore lazily builds a single
 * instance bound to the application context. Its constructor opens the ORMLite helper and fetches
 * the Vehicle DAO as a VehicleDao. The vehicle methods delegate to that DAO, log any SQLException
 * and turn it into a false or null result. The service-plan and service-record methods fetch their
 * DAOs from the helper on each call. The class also holds shared mileage, service and display
 * constants.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServiceRecord;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VehicleStore {

	/**
	 * Created and read only inside the synchronized getVehicleStore.
	 */
	private static VehicleStore oSingleton;

	/**
	 * DAYS_PER_MONTH times 12 is 365.25, slightly more than DAYS_PER_YEAR.
	 */
	public static final float DAYS_PER_MONTH = 30.4375f;
	public static final float DAYS_PER_YEAR = 365.242f;
	// Max mileage per week/month/year calculation
	public static final int MAX_MILEAGE_WEEK = 5000;
	/**
	 * The limits scale together: 20000 per month times 12 gives the 240000 yearly limit.
	 */
	public static final int MAX_MILEAGE_MONTH = 20000;
	public static final int MAX_MILEAGE_YEAR = 240000;
	public static final int MAX_VEHICLES_IN_GARAGE = 5;
	/**
	 * Unit codes 0 to 2; the default average of 12500 miles is per year.
	 */
	public static final int MILEAGE_UNIT_WEEK = 0;
	public static final int MILEAGE_UNIT_MONTH = 1;
	public static final int MILEAGE_UNIT_YEAR = 2;
	public static final int MILEAGE_THRESHOLD_SERVICE_RECALC = 5000;
	public static final int SERVICE_EXPIRE_YEAR = 2016;
	public static final int SERVICE_EXPIRE_MONTH = 1;
	public static final int SERVICE_EXPIRE_DAY = 1;
	public static final int MAX_DISPLAY_DAYS = 100;
	public static final int MAX_DISPLAY_MILES = 5000;
	public static final int DEFAULT_AVERAGE_MILES = 12500;
	public static final int DEFAULT_AVERAGE_MILES_UNIT = MILEAGE_UNIT_YEAR;
	public static final int MAX_TOTAL_MILEAGE = 500000;
	/**
	 * This code also appears in VALID_FREQUENCIES.
	 */
	public static final String INTERVAL_OR_LIGHT_FREQUENCY = "I";
	public static final String OBDII_EOBD = "OBDII/EOBD";

	// SERVICE TYPE CODES
	public static final String SERVICE_TIRE_ROTATE_ITEM = "WT", SERVICE_TIRE_ROTATE_ACTION = "IRT";
	public static final String SERVICE_OIL_CHANGE_1_ITEM = "CRCS", SERVICE_OIL_CHANGE_1_ACTION = "CF";
	public static final String SERVICE_OIL_CHANGE_2_ITEM = "OFLT", SERVICE_OIL_CHANGE_2_ACTION = "REP";

	public static final String[] VALID_FREQUENCIES = { "E", "P", "X", "I" };

	/**
	 * Synchronization ensures concurrent first calls build only one store. Later calls ignore
	 * their context argument. Keeping the application context avoids holding a shorter-lived
	 * context.
	 */
	public static synchronized VehicleStore getVehicleStore(Context context) {

		if (oSingleton == null) {
			oSingleton = new VehicleStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	private UScanOrmLiteDatabaseHelper databaseHelper;
	private VehicleDao vehicleDao;

	private VehicleStore(Context context) {

		openConnection(context);
	}

	public void openConnection(Context context) {

		// open the database connection if not already open
		if (databaseHelper == null || !databaseHelper.isOpen()) {
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
			try {
				vehicleDao = (VehicleDao) databaseHelper.getDao(Vehicle.class);
			} catch (SQLException sqle) {
				Log.e("UScan", "Error getting Vehicle DAO: " + sqle.getMessage());
				throw new RuntimeException(sqle); // NO DAO
			}
		}

	}

	public boolean createVehicle(Vehicle v) {

		boolean success = false;
		try {
			vehicleDao.create(v);
			// True whenever no exception is thrown; the row count from create is not checked.
			success = true;
		} catch (SQLException sqle) {
			Log.e("UScan", "Error creating Vehicle: " + sqle.getMessage());
		}
		return success;
	}

	public List<Vehicle> getAllVehicles() {

		List<Vehicle> vehicles = null;
		try {
			vehicles = vehicleDao.queryForAll();
		} catch (SQLException sqle) {
			Log.e("UScan", "Error getting Vehicle list: " + sqle.getMessage());
		}
		// Null signals an error, which is distinct from an empty garage.
		return vehicles;
	}

	public Vehicle getVehicleById(int id) {

		Vehicle vehicle = null;
		try {
			vehicle = vehicleDao.queryForId(id);
		} catch (SQLException sqle) {
			Log.e("UScan", "Error getting Vehicle for id:" + id + ". Error: " + sqle.getMessage());
		}
		// Null both on error and when no row has this id.
		return vehicle;
	}

	public boolean updateVehicle(Vehicle vehicle) {

		boolean success = false;
		try {
			vehicleDao.update(vehicle);
			success = true;
		} catch (SQLException sqle) {
			Log.e("UScan",
					"Error updating Vehicle :" + vehicle.toString() + ". Error: " + sqle.getMessage());
		}
		return success;
	}

	public boolean deleteVehicle(Vehicle vehicle) {

		boolean success = false;
		try {
			int i = vehicleDao.delete(vehicle);
			// True only when exactly one vehicle row was removed. The DAO removes its dependent
			// rows first.
			if (i == 1)
				success = true;
		} catch (SQLException sqle) {
			Log.e("UScan",
					"Error deleting Vehicle :" + vehicle.toString() + ". Error: " + sqle.getMessage());
		}
		return success;
	}

	public void deleteAllVehicles() {

		// Dependent tables are cleared before the Vehicle table. This bypasses the DAO's
		// per-vehicle delete.
		databaseHelper.clearTableForClass(VehicleModuleXRef.class);
		databaseHelper.clearTableForClass(ActivityLogEntry.class);
		databaseHelper.clearTableForClass(VehicleAttribute.class);
		databaseHelper.clearTableForClass(Vehicle.class);
	}

	public boolean isOpen() {

		return databaseHelper.isOpen();
	}

	public boolean saveVehicleModules(Vehicle vehicle) {

		boolean success = false;
		try {
			int r = vehicleDao.saveVehicleModules(vehicle);
			// The DAO returns 1 only when the last cross-reference write and the vehicle update
			// both succeeded. An empty module list therefore yields false.
			if (r == 1)
				success = true;
		} catch (SQLException sqle) {
			Log.e("UScan",
					"Error saving Vehicle modules:" + vehicle.toString() + ". Error: " + sqle.getMessage());
		}

		return success;
	}

	public List<VehicleModuleXRef> getVehicleModules(Vehicle vehicle) {

		List<VehicleModuleXRef> xRefs = null;
		try {
			xRefs = vehicleDao.getVehicleModules(vehicle);
		} catch (SQLException sqle) {
			Log.e("UScan", "Error getting Vehicle modules: " + sqle.getMessage());
		}

		return xRefs;
	}

	public boolean updateVehicleModuleLogEntry(Vehicle v, DiagnosticsModule mod, ActivityLogEntry entry) {

		boolean success = false;
		try {
			int r = vehicleDao.updateVehicleModuleLogEntry(v, mod, entry);
			// False also when the vehicle has no cross-reference for this module.
			if (r == 1)
				success = true;
		} catch (SQLException sqle) {
			Log.e("UScan",
					"Error updating Vehicle module:" + v.toString() + ". Error: " + sqle.getMessage());
		}

		return success;
	}

	/** updates a service plan entry in the DB based on its primary key */

	public void updateEntry(ServicePlanEntry servicePlanEntry) {
		try {
			// The caller is not told of a failure; it is only logged.
			Dao<ServicePlanEntry, Integer> servicePlanDao = databaseHelper.getDao(ServicePlanEntry.class);
			servicePlanDao.update(servicePlanEntry);
		} catch (SQLException e) {
			Log.e("UScan", "Error updating service plan entry");

		}

	}

	/**
	 * Like updateEntry, this returns nothing and only logs a failure.
	 */
	public void updateRecord(ServiceRecord serviceRecord) {
		try {
			Dao<ServiceRecord, Integer> serviceRecordDao = databaseHelper.getDao(ServiceRecord.class);
			serviceRecordDao.update(serviceRecord);

		} catch (SQLException e) {
			Log.e("UScan", "Error updating service plan entry");
		}
	}

	/**
	 * VehicleDaoImpl implements these module operations; each returns an affected-row count.
	 */
	public interface VehicleDao extends Dao<Vehicle, Integer> {

		int saveVehicleModules(Vehicle v) throws SQLException;

		List<VehicleModuleXRef> getVehicleModules(Vehicle v) throws SQLException;

		int updateVehicleModuleLogEntry(Vehicle vehicle, DiagnosticsModule module, ActivityLogEntry entry) throws SQLException;
	}

	public void deleteServicePlanEntries(Vehicle vehicle, int id) {
		try {

			Collection<ServicePlanEntry> servicePlanEntries = vehicle.getServicePlan();

			// cycle through all service plan entries for this vehicle and delete the ones matching the given rec_no
			Collection<ServicePlanEntry> itemsToRemove = new ArrayList<ServicePlanEntry>();
			for (ServicePlanEntry entry : servicePlanEntries) {
				if (entry.getRecNo() == id)
					itemsToRemove.add(entry);
			}
			if (itemsToRemove.size() == 0) {
				return;
			}

			// delete these entries from database
			Dao<ServicePlanEntry, Integer> servicPlanDao = databaseHelper.getDao(ServicePlanEntry.class);
			servicPlanDao.delete(itemsToRemove);

			// The in-memory removal follows the database delete, so it is skipped when the delete
			// throws. Any exception is caught and printed.
			servicePlanEntries.removeAll(itemsToRemove);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteServiceHistory(Vehicle vehicleSelected) {
		try {
			Dao<ServiceRecord, Integer> servicRecordDao = databaseHelper.getDao(ServiceRecord.class);
			// Removes all of the vehicle's service records from the database, then empties the
			// in-memory collection. The clear is skipped if the delete fails.
			servicRecordDao.delete(vehicleSelected.getServiceRecords());
			vehicleSelected.getServiceRecords().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
