/*
 * First pipeline node: it creates the base set of tables. Its handler synchronizes the activity
 * log process, diagnostics category and diagnostics module tables, and on a fresh database it also
 * seeds the user and the device white list. On an upgrade the pipeline collects every node's
 * non-null handler, so this handler runs on every upgrade, after all structure steps, even when
 * this node's tables already exist. On a fresh database the pipeline runs it right after these
 * tables are created and before the next node's structure.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.UScanUserStore;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogProcess;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.FirmwareUpgradeFile;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.model.UScanUser;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.model.WhiteListSerialNumber;
import com.belralix.vcicomm.entities.UScanDevice;

import java.sql.SQLException;

/**
 * Represents the first upgrade node in the pipeline, creating the initial tables of the U-Scan database.
 */
public class VersionOne extends DBVersionNode
{
    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        // A new handler is made per call. The pipeline asks for it once per run: while gathering
        // data steps on an upgrade, or right after this node's structure on a fresh database.
        return new VersionOneStaticDataHandler();
    }
    
    @Override
    public void initializeStructure(Context appContext, SQLiteDatabase database, ConnectionSource connectionSource, boolean isUpgrade, UScanOrmLiteDatabaseHelper databaseHelper) throws SQLException
    {
        // this list is ordered based on the first to last level of dependency
        // ie: a class dependent on other classes appears below the classes it depends on
        Log.i("UScan", "Version 1 Table Creation");
        // Each call issues CREATE TABLE for one model class. An existing table makes it throw
        // SQLException, which leaves upgradeDBIfRequired uncaught and halts the remaining tables
        // and nodes.
        TableUtils.createTable(connectionSource, UScanUser.class);
        TableUtils.createTable(connectionSource, UScanDevice.class);
        TableUtils.createTable(connectionSource, WhiteListSerialNumber.class);

        TableUtils.createTable(connectionSource, VehicleAttribute.class);
        TableUtils.createTable(connectionSource, VehicleModuleXRef.class);
        TableUtils.createTable(connectionSource, Vehicle.class);

        TableUtils.createTable(connectionSource, ActivityLogProcess.class);
        TableUtils.createTable(connectionSource, ActivityLogEntry.class);
        
        TableUtils.createTable(connectionSource, DiagnosticsModule.class);
        TableUtils.createTable(connectionSource, DiagnosticsItem.class);
        TableUtils.createTable(connectionSource, DiagnosticsItemUpgradeInfo.class);

        TableUtils.createTable(connectionSource, DiagnosticsItemCategory.class);
        TableUtils.createTable(connectionSource, DiagnosticsItemAttribute.class);

        TableUtils.createTable(connectionSource, ProductRecord.class);

        TableUtils.createTable(connectionSource, FirmwareUpgradeFile.class);
    }
    
    /**
     * Handles static data for version one; users and the white list are only initialized when not upgrading.
     */
    public static class VersionOneStaticDataHandler implements StaticDataHandler
    {
        @Override
        public void initializeStaticData(Context appContext, SQLiteDatabase database, ConnectionSource connectionSource, boolean isUpgrade) throws SQLException
        {
            Log.i("UScan", "Synchronizing Version 1 Static Data");
            
            // These three synchronize calls run whether or not isUpgrade is set, so they also run
            // on every upgrade.
            ActivityLogStore actLogStore = ActivityLogStore.getActivityLogStore(appContext);

            actLogStore.synchronizeActivityLogProcessTable();
            
            DiagnosticsItemStore dtcStore = DiagnosticsItemStore.getDiagnosticsItemStore(appContext);
            dtcStore.synchronizeDiagnosticsCategoryTable();
            dtcStore.synchronizeDiagnosticsModuleTable();

            // Seeding happens only when isUpgrade is false, so on an upgrade the existing user and
            // white list rows are left as they are.
            if (!isUpgrade)
            {
                Log.i("UScan", "Version 1 Static Data: Creates Only");
                
                UScanUserStore userStore = UScanUserStore.getUserStore(appContext);
                userStore.initializeUScanUser();

                DeviceStore deviceStore = DeviceStore.getDeviceStore(appContext);
                deviceStore.initializeWhiteList(appContext);
            }
        }
    }
}
