/*
 * Extends the ORMLite base DAO for ActivityLogEntry with its own cascade to DiagnosticsItem rows
 * and with the start and end bookkeeping that ActivityLogStore calls. Every constructor builds a
 * second DAO for DiagnosticsItem on the same connection source, and create, delete and the vehicle
 * query use it to write, remove or reload each entry's item. Creating an entry also stamps its
 * start date and, for a stored vehicle, records the entry as that vehicle's latest one; ending an
 * entry stamps an end date and updates the row.
 */
package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ActivityLogEntryDaoImpl
    extends BaseDaoImpl<ActivityLogEntry, Integer>
    implements ActivityLogStore.ActivityLogEntryDao {
    // column name for use in raw queries
    public static String COL_HASSRSLICENSEDCODESINRESULTS = "hasSRSLicensedCodesInResults";

    /**
     * DAO for the entries' DiagnosticsItem rows; create, delete and getLogEntriesByVehicle all go
     * through it, which is why each constructor fills it right after super.
     */
    private Dao<DiagnosticsItem, Integer> diagnosticsDao;

    public ActivityLogEntryDaoImpl(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, ActivityLogEntry.class);
        initDiagnosticsItemDao(connectionSource);
    }

    public ActivityLogEntryDaoImpl(ConnectionSource connectionSource,
                                   DatabaseTableConfig<ActivityLogEntry> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
        initDiagnosticsItemDao(connectionSource);
    }

    public ActivityLogEntryDaoImpl(ConnectionSource connectionSource,
                                   Class<ActivityLogEntry> dataClass) throws SQLException {
        super(connectionSource, dataClass);
        initDiagnosticsItemDao(connectionSource);
    }

    private void initDiagnosticsItemDao(ConnectionSource connectionSource) throws SQLException {
        diagnosticsDao = DaoManager.createDao(connectionSource, DiagnosticsItem.class);
    }

    @Override
    public int create(ActivityLogEntry activityLogEntry) throws SQLException {
        // create our own cascade by creating the diagnostics item before the entry

        int retVal = 0;
        DiagnosticsItem item = activityLogEntry.getDiagnosticsItem();


        // create the diagnostics item if necessary
        if (item != null && item.getId() == -1) {
            // create my new item first
            retVal = diagnosticsDao.create(item);
            // If the item insert does not report exactly one row, that count (for example 0) is
            // returned and the entry itself is never written.
            if (retVal != 1) { return retVal; };
        }



        // set the start date for this log entry
        activityLogEntry.setStartDate(UScanConvert.currentDateInGMT());
        // save to db
        // Entry must be saved first or else database integrity will be broken
        retVal = super.create(activityLogEntry);
        // The vehicle bookkeeping runs only after a one-row insert, so the vehicle is never
        // pointed at an entry that failed to save.
        if (retVal==1) {

            Vehicle vehicle = activityLogEntry.getVehicle();

            // Update the vehicle's last entry(s)
            if(vehicle != null && vehicle.getId() > 0) {
                // The vehicle DAO is fetched on each call and cast to VehicleStore.VehicleDao; its
                // update count is not checked, so the value returned reflects only the entry
                // insert.
                VehicleStore.VehicleDao vDao = (VehicleStore.VehicleDao) DaoManager.createDao(connectionSource, Vehicle.class);

                // If this entry is active, then mark it as such for the vehicle
                vehicle.setLastLogEntry(activityLogEntry);

                // A QuickCheck destination also makes this entry the vehicle's last quick-check
                // entry, and both links are written by the single update below.
                if(item != null && item.getNavigationDestination() == DiagnosticsNavigationEvent.DesiredDestination.QuickCheck) {
                    vehicle.setLastLogQuickCheckLogEntry(activityLogEntry);
                }

                vDao.update(vehicle);
            }
        }

        return retVal;
    }

    @Override
    public int delete(ActivityLogEntry activityLogEntry)
            throws SQLException {
        int retVal = 0;
            if (activityLogEntry.getDiagnosticsItem() != null) {
                // delete the diagnostics item first:
                retVal = diagnosticsDao.delete(activityLogEntry.getDiagnosticsItem());
                // A failed item delete (0 or fewer rows) stops here, leaving the entry row in
                // place and returning that count.
                if (retVal <= 0) { return retVal; };
            }
            // finally delete the log entry
            retVal = super.delete(activityLogEntry);

        return retVal;
    }

    @Override
    public int endProcess(ActivityLogEntry activityLogEntry) throws SQLException {
        activityLogEntry.setEndDate(UScanConvert.currentDateInGMT());

        return super.update(activityLogEntry);
    }

    @Override
    public int startProcess(ActivityLogEntry activityLogEntry)  throws SQLException {
        // The Scanning state is set before create, so the inserted row already carries it along
        // with the start date that create stamps.
        activityLogEntry.setLogEntryResultState(ActivityLogEntry.LogEntryResultState.Scanning);

        return create(activityLogEntry);
    }

    @Override
    public int endProcess(int activityLogEntryId, ActivityLogEntry.LogEntryResultState status,
                          String statusText, String drawableResourceName, ActivityLogEntry.DrawableType drawableType)
            throws SQLException {
        ActivityLogEntry ale = queryForId(activityLogEntryId);

        int retVal = 0;

        // An id with no row yields 0 without writing anything; otherwise the new state, text and
        // drawable fields are written by the same update that stamps the end date.
        if (ale!=null) {
            ale.setLogEntryResultState(status);
            // the result of DiagnosticItem is set by the class using the entry (ie, quickcheck, readcodes, eraseCodes, loadProgram)
            ale.setDescription(statusText);
            ale.setDrawableResourceName(drawableResourceName);
            ale.setDrawableType(drawableType);

            retVal = endProcess(ale);
        }

        return retVal;
    }

    @Override
    public List<ActivityLogEntry> getLogEntriesByVehicle(Vehicle vehicle, boolean includeNonNavigableEntries) throws SQLException {
        List<ActivityLogEntry> returnList = new ArrayList<ActivityLogEntry>(25);

        // run the query
        QueryBuilder<ActivityLogEntry, Integer> queryBuilder = queryBuilder();
        Where<ActivityLogEntry, Integer> where = queryBuilder.where();
        where.eq("vehicle_id", vehicle.getId());

        List<ActivityLogEntry> results = queryBuilder.query();

        // pair the selected entries with their diagnostics items:
        for (ActivityLogEntry entry : results) {
            // Non-navigable entries are dropped in memory after the query, not in SQL, unless the
            // caller asks for them; each kept entry's item is replaced by the row reloaded by its
            // id.
            if (entry.getIsNavigatable() || includeNonNavigableEntries)
            {
                entry.setDiagnosticsItem(diagnosticsDao.queryForId(entry.getDiagnosticsItem().getId()));
                returnList.add(entry);
            }
        }
        return returnList;
    }
}
