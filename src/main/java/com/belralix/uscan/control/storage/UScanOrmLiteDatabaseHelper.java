/*
 * Opens the app's SQLite database file through ORMLite and leaves schema creation and upgrades to
 * a DBVersionNodePipeline. The singleton is built with the version from the dbversion_max_key
 * resource. When the platform's open helper creates or upgrades the file, onCreate or onUpgrade
 * passes a starting version into the pipeline: the zero-version resource for a new file, or the
 * old version for an upgrade. A failure in either path is logged and rethrown unchecked, which
 * aborts the open. The stores get this one helper through getHelper.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.database.DBVersionException;
import com.belralix.uscan.control.storage.database.DBVersionNodePipeline;

import java.sql.SQLException;

public class UScanOrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper
{
    /**
     * The version argument is read only on the first call. Raising dbversion_max_key makes the
     * next open of an existing file run onUpgrade.
     */
    public static synchronized UScanOrmLiteDatabaseHelper getHelper(Context context)
    {
        if (oSingleton == null)
        {
            oSingleton = new UScanOrmLiteDatabaseHelper(context.getApplicationContext(),
                    DATABASE_FILE_NAME, null, context.getResources().getInteger(R.integer.dbversion_max_key));
        }
        return oSingleton;
    }

    private UScanOrmLiteDatabaseHelper(Context context, String fileName, SQLiteDatabase.CursorFactory factory,
            int aVersion)
    {
        super(context, fileName, factory, aVersion);
        mContext = context;
    }
    
    /**
     * Created only on first use, which happens inside onCreate or onUpgrade.
     */
    private void initDBUpgradePipeline(){
    	if (mDBUpgradePipeline == null){
    		mDBUpgradePipeline = new DBVersionNodePipeline(mContext);
    	}
    }
    
    /**
     * Runs the version pipeline, starting from the version currently on the device,
     * either for a new database or for an upgrade.
     */
    private void executeDBPipeline(int dbVersionCurrentlyOnLocalDevice,SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, boolean isUpgradeOpNotNewDBCreation)
    	throws Exception{
    	//lazy init of DB pipeline
    	initDBUpgradePipeline();
    	// The flag tells the pipeline whether this is an upgrade of an existing file or the
    	// creation of a new one; this helper is passed in too.
    	mDBUpgradePipeline.upgradeDBIfRequired(dbVersionCurrentlyOnLocalDevice,sqLiteDatabase, connectionSource, isUpgradeOpNotNewDBCreation, this);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        try
        {
              // For a new database the pipeline starts at the version in dbversion_zero_key, with
              // the upgrade flag false.
              executeDBPipeline(mContext.getResources().getInteger(R.integer.dbversion_zero_key), database, connectionSource, false);
        }
        catch (DBVersionException e)
        {
        	Log.e("UScan", "Unable to create local database: Error: " + e.getMessage());
            throw new RuntimeException(e);
        }
        catch (SQLException e)
        {
            Log.e("UScan", "Unable to create local database: Error: " + e.getMessage());
            throw new RuntimeException(e);
        }
        catch (Exception e) {
        	// All three catches log and wrap in the same way; Exception has to come last so the
        	// narrower catches above it can be reached.
        	Log.e("UScan", "Unable to create local database: Error: " + e.getMessage());
            throw new RuntimeException(e);
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource aSource, int anOldVersion, int aNewVersion)
    {
        try
        {
        	// Starts from the version already on the device; aNewVersion is not passed on.
        	executeDBPipeline(anOldVersion, database, aSource, true);
        }
        catch (DBVersionException e)
        {
        	Log.e("UScan", "Unable to upgrade local database: Error: " + e.getMessage());
            throw new RuntimeException(e);
        }
        catch (SQLException e)
        {
            Log.e("UScan", "Unable to upgrade local database: Error: " + e.getMessage());
            throw new RuntimeException(e);
        }
        catch (Exception e) {
        	Log.e("UScan", "Unable to upgrade local database: Error: " + e.getMessage());
            throw new RuntimeException(e);
		}
    }

    public void clearTableForClass(Class<?> aTableClass)
    {
        try
        {
            // Deletes every row but keeps the table; a SQL failure becomes a RuntimeException.
            TableUtils.clearTable(this.getConnectionSource(), aTableClass);
        }
        catch (SQLException e)
        {
            Log.e("UScan", "Unable to clear table for class: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
    
    public Context getContext(){
    	return mContext;
    }

    private static UScanOrmLiteDatabaseHelper oSingleton;
    private static final String DATABASE_FILE_NAME = "UScanData.db";
    private Context mContext;
    private DBVersionNodePipeline mDBUpgradePipeline;
}
