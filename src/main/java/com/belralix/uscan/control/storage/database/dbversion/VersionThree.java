/*
 * Third pipeline node: it creates no tables. On an upgrade only, it adds one integer column, named
 * by the ActivityLogEntryDaoImpl constant, to the activity log entry table. It supplies no static
 * data handler.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.control.storage.ActivityLogEntryDaoImpl;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.ActivityLogEntry;

import java.sql.SQLException;

public class VersionThree extends DBVersionNode
{
    @Override
    public void initializeStructure(Context appContext, SQLiteDatabase database, ConnectionSource connectionSource, boolean isUpgrade, UScanOrmLiteDatabaseHelper databaseHelper) throws SQLException
    {
        if (isUpgrade)
        {
            Log.i("UScan", " Migration From Version 2 Detected; Version 3 Table Upgrade");
          
            // Cast to BaseDaoImpl so that getTableInfo can supply the activity log entry table
            // name.
            BaseDaoImpl<ActivityLogEntry, String> dao = (BaseDaoImpl<ActivityLogEntry, String>)databaseHelper.getDao(ActivityLogEntry.class);
            
            // This column has no NOT NULL, so existing rows take the default 0 but later rows may
            // still hold NULL.
            dao.executeRaw(
                    "ALTER TABLE " + "'" + dao.getTableInfo().getTableName() + "'" +
                    " ADD COLUMN " + ActivityLogEntryDaoImpl.COL_HASSRSLICENSEDCODESINRESULTS + 
                    " INTEGER DEFAULT 0" + ";");
        }
    }

    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        // no static data handling necessary.
        return null;
    }
}
