/*
 * Fourth pipeline node: it creates no tables. On an upgrade it adds a severity integer column and
 * a nullable friendlyDescription text column to the diagnostics item table. With isUpgrade false
 * it does nothing, and it has no static data.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.DiagnosticsItem;

import java.sql.SQLException;

public class VersionFour extends DBVersionNode
{
    @Override
    public void initializeStructure(Context appContext, SQLiteDatabase database, ConnectionSource connectionSource, boolean isUpgrade, UScanOrmLiteDatabaseHelper databaseHelper) throws SQLException
    {        
        if (isUpgrade)
        {
            Log.i("UScan", " Migration From Version 3 Detected; Version 4 Table Upgrade");
          
            // The DAO is used only for its table name and to execute the raw SQL.
            BaseDaoImpl<DiagnosticsItem, String> dao = (BaseDaoImpl<DiagnosticsItem, String>)databaseHelper.getDao(DiagnosticsItem.class);
            
            // NOT NULL with DEFAULT 0 gives every existing row a severity of 0.
            dao.executeRaw(
                    "ALTER TABLE " + "'" + dao.getTableInfo().getTableName() + "'" +
                    " ADD COLUMN " + "severity" + 
                    " INTEGER NOT NULL DEFAULT 0" + ";");
            
            // This column allows NULL, so no default is needed and existing rows hold NULL.
            dao.executeRaw(
                    "ALTER TABLE " + "'" + dao.getTableInfo().getTableName() + "'" +
                    " ADD COLUMN " + "friendlyDescription" + 
                    " TEXT NULL;");
            
        }
    }

    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        // no static data handling necessary.
        return null;
    }
}
