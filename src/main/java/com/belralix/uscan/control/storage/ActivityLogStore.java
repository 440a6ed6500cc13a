/*
 * Wraps the activity-log DAOs behind one shared store: callers get it through getActivityLogStore,
 * which obtains the app's ORMLite helper and builds a process DAO keyed by string and an entry DAO
 * typed as ActivityLogEntryDao. Process rows are seeded by synchronizeActivityLogProcessTable,
 * which upserts a fixed list. Entries are started and ended through the entry DAO, whose
 * implementation does the date stamping and the cascading. Each public data method catches
 * SQLException, logs it under the UScan tag and reports failure as false or null instead of
 * throwing.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.R;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogProcess;
import com.belralix.uscan.model.Vehicle;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Access to the database of activity log processes and entries.
 */
public class ActivityLogStore {
	/**
	 * String ids of ActivityLogProcess rows; synchronizeActivityLogProcessTable writes seven of
	 * them.
	 */
	public static final String PROCESS_KEY_VEHICLEID = "VEHICLEID";
	public static final String PROCESS_KEY_AUTOID = "AUTOID";
	public static final String PROCESS_KEY_DISCOVER_MODULES = "DISCOVERMODULES";
	public static final String PROCESS_KEY_ERASE_CODES = "ERASECODES";
	public static final String PROCESS_KEY_MISC = "MISC";
	public static final String PROCESS_KEY_LOADPROGRAM = "LOADPROGRAM";
	public static final String PROCESS_KEY_QUICKCHECK = "QUICKCHECK";
	public static final String PROCESS_KEY_READ_CODES = "READCODES";
	public static final String PROCESS_KEY_LIVE_DATA = "LIVEDATA";
	public static final String PROCESS_KEY_GLOBAL_ADDRESSES = "GLOBALADDRESSES";
	public static final String PROCESS_KEY_VALIDATE_PIDS = "VALIDATEPIDS";
	public static final String PROCESS_CALIBRATE_VSA = "CALIBRATEVSA";

	/**
	 * Operations the entry DAO must offer beyond ORMLite's Dao; the DAO that createDaos gets for
	 * ActivityLogEntry must implement this, as ActivityLogEntryDaoImpl does.
	 */
	public interface ActivityLogEntryDao extends Dao<ActivityLogEntry, Integer> {
		public int startProcess(ActivityLogEntry activityLogEntry) throws SQLException;
		public int endProcess(ActivityLogEntry activityLogEntry) throws SQLException;
		public int endProcess(int activityLogEntryId, ActivityLogEntry.LogEntryResultState status, String statusText, String icon, ActivityLogEntry.DrawableType drawableType) throws SQLException;
		public List<ActivityLogEntry> getLogEntriesByVehicle(Vehicle vehicle, boolean includeNonNavigableEntries) throws SQLException;
	}

	private static ActivityLogStore oSingleton = null;

	private UScanOrmLiteDatabaseHelper databaseHelper = null;

	/**
	 * Lazily creates the single instance under the class lock and passes on the application
	 * context, so no caller's activity context reaches the helper.
	 */
	public static synchronized ActivityLogStore getActivityLogStore(Context context) {
		if (oSingleton == null) {
			oSingleton = new ActivityLogStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	private ActivityLogStore(Context context) {
		openConnection(context);
	}

	/**
	 * Builds a store around a supplied helper without reading or setting the shared instance.
	 */
	public ActivityLogStore(UScanOrmLiteDatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
		createDaos();
	}

	private void openConnection(Context context) {
		// Only a missing or closed helper is fetched again from
		// UScanOrmLiteDatabaseHelper.getHelper, and the DAOs are rebuilt with it so they use that
		// helper's connection.
		if (databaseHelper == null || !databaseHelper.isOpen()) {
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
			createDaos();
		}
	}

	private Dao<ActivityLogProcess, String> processDao;
	private ActivityLogEntryDao entryDao;

	/**
	 * After this, entry and process calls cannot work until createDaos runs again.
	 */
	private void killDaos() {
		processDao = null;
		entryDao = null;
	}

	private void createDaos() {
		// A DAO that cannot be built is fatal: the SQLException is rewrapped unchecked, so the
		// constructor that called this throws.
		try {
			processDao = databaseHelper.getDao(ActivityLogProcess.class);
			entryDao = databaseHelper.getDao(ActivityLogEntry.class);

		} catch (SQLException e) {
			Log.e("UScan", "Error getting process or entry DAOs: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public void synchronizeActivityLogProcessTable() {
		// overwrite whatever preexisting values the activitylogprocess tables have with the canonical const list here:
		LinkedList<ActivityLogProcess> processes = new LinkedList<ActivityLogProcess>();

		// The third argument is the navigable flag; of these seven, only QUICKCHECK and READ_CODES
		// are stored as navigable.
		processes.add(new ActivityLogProcess(PROCESS_KEY_VEHICLEID, R.string.SID_BUTTON_AUTOID, false));
		processes.add(new ActivityLogProcess(PROCESS_KEY_DISCOVER_MODULES, R.string.SID_BUTTON_RETRIEVE_MODULES, false));
		processes.add(new ActivityLogProcess(PROCESS_KEY_ERASE_CODES, R.string.SID_MSG_TURN_KEY_ON, false));
		processes.add(new ActivityLogProcess(PROCESS_KEY_MISC, 0, false));
		processes.add(new ActivityLogProcess(PROCESS_KEY_LOADPROGRAM, 0, false));
		processes.add(new ActivityLogProcess(PROCESS_KEY_QUICKCHECK, R.string.SID_HEADER_QUICKCHECK, true));
		processes.add(new ActivityLogProcess(PROCESS_KEY_READ_CODES, R.string.SID_MSG_TURN_KEY_ON, true));

		// now ticker through the list we just made and create a processes table based on that list:
		for (ActivityLogProcess process : processes) {
			saveProcess(process);
		}
	}

	private boolean saveProcess(ActivityLogProcess process) {
		boolean retVal = false;
		
		try {
			// do we have this process in the db yet?
			ActivityLogProcess matchResult = processDao.queryForId(process.getId());
			if (matchResult != null) {
				// update the existing row
				matchResult.setDisplayResourceId(process.getDisplayResourceId());
				matchResult.setIsNavigatable(process.getIsNavigatable());
				if (processDao.update(matchResult)!=1) {
					Log.e("UScan", "Error updating Activity Log Process");
				}
				else {
					retVal = true;
				}
			}
			else {
				// create from scratch
				if (processDao.create(process)!=1) {
					Log.e("UScan", "Error creating Activity Log Process");
				}
				else {
					retVal = true;
				}
			}
			
		} catch (SQLException e) {
			Log.e("UScan", "Error saving Activity Log Process: " + e.getMessage());
		}

		return retVal;
	}

	public boolean startProcess(ActivityLogEntry activityLogEntry) {
		boolean retVal = false;
		try {
			// The entry DAO sets the Scanning state and inserts; any count other than one,
			// including a failed item insert, gives false.
			if (entryDao.startProcess(activityLogEntry)!=1) {
				Log.e("UScan", "Error creating Activity Log Entry");
			}
			else {
				retVal = true;
			}
		} catch (SQLException e) {
			Log.e("UScan", "Error creating Activity Log Entry: " + e.getMessage());
		}
		return retVal;
	}

	public List<ActivityLogEntry> getAllEntries() {
		try {
			return entryDao.queryForAll();
		} catch (SQLException e) {
			Log.e("UScan", "Error getting Activity Log Entry list: " + e.getMessage());
			// Null here means a database error, which is distinct from the empty list returned
			// when the table has no rows.
			return null;
		}
	}

	public ActivityLogEntry getEntryById(int logEntryId) {
		try {
			return entryDao.queryForId(logEntryId);
		} catch (SQLException e) {
			Log.e("UScan", "Error getting Activity Log Entry list: " + e.getMessage());
			// Null comes back both for an unknown id and for a database error; only the log line
			// tells them apart.
			return null;
		}
	}

	public boolean endProcess(ActivityLogEntry activityLogEntry) {
		boolean retVal = false;

		try {
			if (entryDao.endProcess(activityLogEntry)!=1) {
				Log.e("UScan", "Error updating Activity Log Entry");
			}
			else {
				retVal = true;
			}
		} catch (SQLException e) {
			Log.e("UScan", "Error updating Activity Log Entry: " + e.getMessage());
		}
		return retVal;
	}

	public boolean endProcess(int activityLogEntryId, ActivityLogEntry.LogEntryResultState status,
			String statusText, String drawableResourceName, ActivityLogEntry.DrawableType drawableType) {
		boolean retVal = false;

		try {
			// An unknown id makes the DAO return 0, so this reports false just as it would for a
			// failed update.
			if (entryDao.endProcess(activityLogEntryId, status, statusText, drawableResourceName, drawableType)!=1) {
				Log.e("UScan", "Error updating Activity Log Entry");
			}
			else {
				retVal = true;
			}
		} catch (SQLException e) {
			Log.e("UScan", "Error updating Activity Log Entry: " + e.getMessage());
		}
		return retVal;
	}
	
	public List<ActivityLogEntry> getEntriesByVehicle(Vehicle vehicle, boolean includeNonNavigableEntries) {
		try {
			return entryDao.getLogEntriesByVehicle(vehicle, includeNonNavigableEntries);
		} catch (SQLException e) {
			Log.e("UScan", "Error getting Activity Log Entry list by vehicle: " + e.getMessage());
			return null;
		}
	}

	public ActivityLogProcess getProcessById(String procId) {
		ActivityLogProcess retVal = null;
		
		try {
			// Returns null both when no process has this id and when the query fails.
			retVal = processDao.queryForId(procId);
		} catch (SQLException e) {
			Log.e("UScan", "Error getting Activity Log Process: " + e.getMessage());
		}
		
		return retVal;
	}
}
