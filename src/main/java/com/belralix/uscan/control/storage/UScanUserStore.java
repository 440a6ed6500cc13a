/*
 * Keeps the app's single UScanUser row, which is always stored under id 1, through an ORMLite DAO
 * on the shared database helper. initializeUScanUser inserts that row and must have run once
 * before getUser or updateUser can find it. Read and update errors are logged and reported as null
 * or false.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.model.UScanUser;

import java.sql.SQLException;

public class UScanUserStore {

    /**
     * The fixed primary key that every method here uses.
     */
    private static final int USCAN_USER_ID = 1;

    public static synchronized UScanUserStore getUserStore(Context context) {
        if (oSingleton == null) {
            oSingleton = new UScanUserStore(context.getApplicationContext());
        }
        return oSingleton;
    }
    
    /**
     * Creates the single user with its fixed id.
     */
    public void initializeUScanUser() throws SQLException{
    	UScanUser user = new UScanUser();    	
    	user.setId(USCAN_USER_ID);
        // Unlike the other methods, this lets SQLException reach the caller, for example when the
        // row already exists.
        userDao.create(user);
    }

    public void openConnection(Context context) {
        // Fetches the helper and DAO again only when there is no helper or it is closed; failing
        // to get the DAO is fatal.
        if (databaseHelper == null || !databaseHelper.isOpen()) {
            databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
            try {
                this.userDao = (Dao<UScanUser, Integer>) databaseHelper.getDao(UScanUser.class);
            } catch (SQLException e) {
                Log.e("UScan", "Error getting UScanUser DAO: " + e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Public, so a caller can also build separate instances, all sharing the same helper
     * singleton.
     */
    public UScanUserStore(Context context) {
        openConnection(context);
    }

    public UScanUser getUser(){
    	UScanUser user = null;
    	try {
    		// Returns null both when the user row was never created and when the query fails.
    		user = userDao.queryForId(USCAN_USER_ID);
    	} catch (SQLException e) {
            Log.e("UScan", "Error selecting UScanUser by id: " + e.getMessage());
            user = null;
        }
        return user;
    }
    
    public boolean updateUser(UScanUser user){
    	boolean updatedUser = true;
    	try {
    		int numUpdated = userDao.update(user);
    		// Success means exactly one updated row; 0 means there is no user row with id 1.
    		if (numUpdated != 1){
    			updatedUser = false;
    			Log.e("UScan", "Error updating user");
    		}
    	} catch (SQLException e) {
            Log.e("UScan", "Error updating user: " + e.getMessage());
            updatedUser = false;
        }
        return updatedUser;
    }

    private UScanOrmLiteDatabaseHelper databaseHelper;
    private Dao<UScanUser, Integer> userDao;

    private static UScanUserStore oSingleton;
}
