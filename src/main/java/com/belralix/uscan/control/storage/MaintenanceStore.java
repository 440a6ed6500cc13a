/*
 * Reads maintenance schedule data from the separate database file motor.db, which
 * CopyDatabaseOrmLiteDatabaseHelper opens at version 11, behind a process-wide singleton. Only
 * queries are run. getMaintenanceSchedule joins schedule items with filtered maintenance records,
 * and getMaintenanceRecord loads one record by its procedure code. Errors are logged and turned
 * into an empty list or null.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.belralix.uscan.model.MaintenanceRecord;
import com.belralix.uscan.model.MaintenanceScheduleItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MaintenanceStore { 
	private static final String DATABASE_FILE_NAME = "motor.db";
	private static final int DATABASE_VERSION = 11;
	private static MaintenanceStore oSingleton = null;
	private Dao<MaintenanceScheduleItem, String> dao;

	private CopyDatabaseOrmLiteDatabaseHelper databaseHelper;

	public static synchronized MaintenanceStore getInstance(Context context) {
		if(oSingleton == null) {
			oSingleton = new MaintenanceStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	private MaintenanceStore(Context context) {
		openConnection(context);
	}

	/**
	 * Can be called again after the helper has been closed. It then fetches a new helper and
	 * rebuilds the schedule DAO from it. A DAO failure is thrown as a RuntimeException.
	 */
	public void openConnection(Context context) {
		if (databaseHelper == null || !databaseHelper.isOpen()) {
			databaseHelper = CopyDatabaseOrmLiteDatabaseHelper.getHelper(context, DATABASE_FILE_NAME, DATABASE_VERSION);
			try {
				dao = databaseHelper.getDao(MaintenanceScheduleItem.class);
			} catch (SQLException e) {
				Log.e("UScan", "Error getting motor DAO: " + e.getMessage());
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Keeps schedule items whose LeoID equals leoMakeId, joined to records with Ss equal to 0 and
	 * a positive IntMi or IntMo. For example, a record with Ss 0, IntMi 0 and IntMo 6 passes,
	 * while any record with Ss 1 is dropped. Where.and(a, b) combines the two clauses built inside
	 * the call into one condition.
	 */
	public List<MaintenanceScheduleItem> getMaintenanceSchedule(int leoMakeId) {
		try{
			Dao<MaintenanceRecord, String> recordDao = databaseHelper.getDao(MaintenanceRecord.class); 
			QueryBuilder<MaintenanceRecord, String> records = recordDao.queryBuilder();
			QueryBuilder<MaintenanceScheduleItem, String> items = dao.queryBuilder();
			Where<MaintenanceRecord, String> where = records.where();
			where.and(where.eq("Ss", 0), where.or(where.gt("IntMi", 0),  where.gt("IntMo", 0)));
			items.where().eq("LeoID", leoMakeId);
			return items.join(records).query(); 
		}catch (SQLException e) {
			Log.e("UScan", "Error querying schedule: " + e.getMessage());
		}
		return new ArrayList<MaintenanceScheduleItem>();
	}

	/**
	 * Returns null when no record has this procedure code or the query fails.
	 */
	public MaintenanceRecord getMaintenanceRecord(int procCode) {
		try{
			Dao<MaintenanceRecord, Integer> recordDao = databaseHelper.getDao(MaintenanceRecord.class); 
			return recordDao.queryForId(procCode);
		}catch (SQLException e) {
			Log.e("UScan", "Error querying schedule: " + e.getMessage());
		}
		return null;
	}
}
