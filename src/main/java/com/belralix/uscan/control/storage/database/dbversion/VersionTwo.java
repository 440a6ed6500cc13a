/*
 * Second pipeline node: it always creates the diagnostics item PID table. On an upgrade it also
 * adds one integer column to the diagnostics item upgrade info table. It supplies no static data
 * handler.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belralix.uscan.control.storage.DiagnosticsItemDaoImpl;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;

import java.sql.SQLException;

public class VersionTwo extends DBVersionNode
{
    @Override
    public void initializeStructure(Context appContext, SQLiteDatabase database, ConnectionSource connectionSource, boolean isUpgrade, UScanOrmLiteDatabaseHelper databaseHelper) throws SQLException
    {
        Log.i("UScan", "Version 2 Table Creation");
        // This runs for fresh and upgraded databases alike, since VersionOne's table list does not
        // include this class.
        TableUtils.createTable(connectionSource, DiagnosticsItemPID.class);
        
        if (isUpgrade)
        {
            Log.i("UScan", " Migration From Version 1 Detected; Version 2 Table Upgrade");
          
            // Here the table name comes from a DiagnosticsItemDaoImpl constant rather than from
            // the DAO, so the DAO serves only to execute the SQL.
            Dao<DiagnosticsItemUpgradeInfo, String> dao = databaseHelper.getDao(DiagnosticsItemUpgradeInfo.class);

            // Without NOT NULL, existing rows get 0 but the column still accepts NULL.
            dao.executeRaw(
                    "ALTER TABLE " + "'" + DiagnosticsItemDaoImpl.TABLE_DIAGNOSTICS_ITEM_UPGRADE_INFO + "'" +
                    " ADD COLUMN " + DiagnosticsItemDaoImpl.COL_CHECKEDFORFREEZEFRAME + 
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
