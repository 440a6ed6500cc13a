/*
 * Fifth pipeline node: it creates the service record and service plan entry tables. On an upgrade
 * it also adds four integer columns to the existing vehicle table. It returns no static data
 * handler, so the pipeline skips it when gathering data steps. The node runs only when it comes
 * after the stored version, so each statement here runs once per database.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServiceRecord;
import com.belralix.uscan.model.Vehicle;

import java.sql.SQLException;

public class VersionFive extends DBVersionNode
{
    @Override
    public void initializeStructure(Context appContext, SQLiteDatabase database, ConnectionSource connectionSource, boolean isUpgrade, UScanOrmLiteDatabaseHelper databaseHelper) throws SQLException
    {       
        // ORMLite's createTable issues a plain CREATE TABLE, so an existing table makes it throw
        // SQLException, which propagates out of the pipeline and stops the remaining nodes.
        TableUtils.createTable(connectionSource, ServiceRecord.class);
        TableUtils.createTable(connectionSource, ServicePlanEntry.class);
        
        if (isUpgrade)
        {
            // Cast to BaseDaoImpl to reach getTableInfo, which supplies the vehicle table name for
            // the raw statements.
            BaseDaoImpl<Vehicle, String> dao = (BaseDaoImpl<Vehicle, String>)databaseHelper.getDao(Vehicle.class);
            
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given;
            // existing rows get 0 here.
            dao.executeRaw(
                    "ALTER TABLE " + "'" + dao.getTableInfo().getTableName() + "'" +
                    " ADD COLUMN " + "avgMiles" + 
                    " INTEGER NOT NULL DEFAULT 0" + ";");
            
            dao.executeRaw(
                    "ALTER TABLE " + "'" + dao.getTableInfo().getTableName() + "'" +
                    " ADD COLUMN " + "avgMilesUnit" + 
                    " INTEGER NOT NULL DEFAULT 0" + ";");
            
            // reminders and recalcServicePlan default to 1, so every vehicle row already present
            // starts with both set to 1.
            dao.executeRaw(
                    "ALTER TABLE " + "'" + dao.getTableInfo().getTableName() + "'" +
                    " ADD COLUMN " + "reminders" + 
                    " INTEGER NOT NULL DEFAULT 1" + ";");
            
            dao.executeRaw(
                    "ALTER TABLE " + "'" + dao.getTableInfo().getTableName() + "'" +
                    " ADD COLUMN " + "recalcServicePlan" + 
                    " INTEGER NOT NULL DEFAULT 1" + ";");
            
        }
        
        
    }

    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        // no static data handling necessary.
        return null;
    }
}
