/*
 * Looks up CodeString rows by their code in a database that CopyDatabaseOrmLiteDatabaseHelper
 * expands from databases/code_strings.zip in the assets, copying it again when DATABASE_VERSION
 * rises. One shared instance, built on the application context, holds the helper and its single
 * DAO.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.model.CodeString;

import java.sql.SQLException;

/**
 * Access to the code strings database, which is copied from the assets.
 */
public class CodeStringsStore {

	private static CodeStringsStore oSingleton = null;

	// a higher version makes the database be copied again from the assets
	private static final int DATABASE_VERSION = 64;
	private static final String DATABASE_FILE_NAME = "code_strings.db";

	private CopyDatabaseOrmLiteDatabaseHelper databaseHelper = null;

	public static synchronized CodeStringsStore getInstance(Context context) {
		if (oSingleton == null) {
			oSingleton = new CodeStringsStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	private CodeStringsStore(Context context) {
		openConnection(context);
	}

	/**
	 * Public so callers can reopen after the helper closes; a live helper is kept, otherwise it is
	 * fetched again from getHelper and the DAO is rebuilt on it.
	 */
	public void openConnection(Context context) {
		if (databaseHelper == null || !databaseHelper.isOpen()) {
			databaseHelper = CopyDatabaseOrmLiteDatabaseHelper.getHelper(context, DATABASE_FILE_NAME, DATABASE_VERSION);
			createDao();
		}
	}

	private Dao<CodeString, String> dao;

	private void createDao() {
		try {
			dao = databaseHelper.getDao(CodeString.class);
		} catch (SQLException e) {
			Log.e("UScan", "Error getting strings DAO: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

    /**
     * Returns null both when no row has this code and when the query throws.
     */
    public CodeString getString(String code) {
		CodeString string = null;
        try {
            string = dao.queryForId(code);
        } catch (SQLException e) {
            Log.e("UScan", "Error creating Vehicle: " + e.getMessage());
        }

        return string;
    }
}
