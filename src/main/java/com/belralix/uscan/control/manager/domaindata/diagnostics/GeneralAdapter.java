package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.LazyForeignCollection;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogProcess;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.util.UScanConvert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Fills the General destination: a single synthetic Custom parent whose children are either scan
 * results or one status message. The root's license check looks at its module first, and the root
 * is never masked.
 */
public class GeneralAdapter extends DesiredDestinationAdapter {

    @Override
    public void fill(Context ctx, Map<String,String> userActions, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemStore,
                     Resources resources, DiagnosticsItemDataDomain.Data data) throws Exception {

        // There are three ways to load. An explicitly selected log entry is used first. Otherwise
        // the vehicle's last entry is used if it is a running scan on this module. Failing both,
        // the vehicle's module cross-reference is used.
        ActivityLogEntry logEntry = null;
        DiagnosticsItem selectedItem = null;
        if (data.getSelectedActivityLogEntry() != null) {
            logEntry = data.getSelectedActivityLogEntry();
            if (logEntry.getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Scanning) {
                scanningLoad(logEntry, diagnosticsItemStore, resources, data);

            } else {
                // The selected item is replaced by the store's item for this entry. Results are
                // loaded only for READCODES; for other processes, only the selection changes.
                selectedItem = diagnosticsItemStore.getItemById(logEntry.getDiagnosticsItem().getId());
                data.setSelectedDiagnosticsItem(selectedItem);
                if (logEntry.getProcess().getId().equals("READCODES")) {
                    loadGeneralDiagnosticsItemData(data, diagnosticsItemStore, resources);
                }
            }
        } else {
            logEntry = data.getSelectedVehicle().getLastLogEntry();
            // True only when a last entry exists, is Scanning, belongs to READCODES or ERASECODES,
            // and its item's module id equals the selected item's module id. A null entry yields
            // false without touching its process.
            boolean isScanning = logEntry == null || logEntry.getLogEntryResultState() != ActivityLogEntry.LogEntryResultState.Scanning ? false :
                    (logEntry.getProcess().getId().equals("READCODES") ||
                     logEntry.getProcess().getId().equals("ERASECODES")) && logEntry.getDiagnosticsItem().getModule().getId().equals(data.getSelectedDiagnosticsItem().getModule().getId());
            if (isScanning) {
                data.setSelectedActivityLogEntry(logEntry);
                scanningLoad(logEntry, diagnosticsItemStore, resources, data);
            } else {
                /*
                 * No scan is running for this module, so find the vehicle's copy of the module and
                 * see if it links to a last log entry.  If so, set that entry in the data and load the data.
                 */
                runVehicleModuleXRefLoad(ctx, data, resources, domainDataManager, diagnosticsItemStore);
            }
        }
        // This reads the selected item as it stands after the branches above, which may have
        // replaced it. The indices are copied from the first vehicle module with the same id; if
        // none matches, they are left unchanged.
        DiagnosticsModule dm = data.getSelectedDiagnosticsItem().getModule();
        Collection<VehicleModuleXRef> vxrs = data.getSelectedVehicle().getModules();
        for (VehicleModuleXRef vxr : vxrs) {
            if (vxr.getModule().getId().equals(dm.getId())) {
                dm.setVehicleCodeIndices(vxr.getReadIndex(), vxr.getEraseIndex());
                break;
            }
        }
        // Erase is allowed for every erase index except Integer.MIN_VALUE.
        data.setEraseIsAllowed(dm.getEraseCodesIndex() == Integer.MIN_VALUE ? false : true);
    }

    /** Do the work of loading data when the log entry's state is scanning.
     * @param logEntry the current log entry.
     * @param diagnosticsItemStore the store.
     * @param resources the resources.
     * @param data the diagnostics data.
     */
    private void scanningLoad(ActivityLogEntry logEntry, DiagnosticsItemStore diagnosticsItemStore, Resources resources, DiagnosticsItemDataDomain.Data data) {
        // loadGeneralDiagnosticsItemData reads the log entry from data, not from logEntry, so
        // callers must store the entry in data first, as both call sites do.
        loadGeneralDiagnosticsItemData(data, diagnosticsItemStore, resources);
    }

    /** Find the selected vehicle's copy of the current module and load its last log entry
     * from the activity log store.
     *
     * @param ctx the application context.
     * @param data the diagnostics data,
     * @param resources the resources.
     * @param domainDataManager the domain data manager.
     * @param diagnosticsItemStore the store.
     */
    private void runVehicleModuleXRefLoad(Context ctx, DiagnosticsItemDataDomain.Data data, Resources resources, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemStore) {
        VehicleModuleXRef vehicleModuleXRef = null;
        // The vehicle comes from the VehicleProfileDataDomain's selection, not from data. If no
        // module matches or the match has no last log entry, nothing is loaded and data gets no
        // item here.
        VehicleProfileDataDomain vehicleProfileDataDomain = (VehicleProfileDataDomain)domainDataManager.getDataDomain("VehicleProfileDataDomain");
        Collection<VehicleModuleXRef> vxrefs = vehicleProfileDataDomain.getData().getSelectedVehicle().getModules();
        for (VehicleModuleXRef vxref : vxrefs) {
            if (vxref.getModule().getId().equals(data.getSelectedDiagnosticsItem().getModule().getId())) {
                vehicleModuleXRef = vxref;
                break;
            }
        }
        if (vehicleModuleXRef != null && vehicleModuleXRef.getLastLogEntry() != null) {
            ActivityLogEntry logEntry = ActivityLogStore.getActivityLogStore(ctx).getEntryById(vehicleModuleXRef.getLastLogEntry().getId());
            DiagnosticsItem selectedItem = diagnosticsItemStore.getItemById(logEntry.getDiagnosticsItem().getId());
            // Both the item and the entry must be set on data before loading, because the loader
            // reads them from data.
            data.setSelectedDiagnosticsItem(selectedItem);
            data.setSelectedActivityLogEntry(logEntry);
            loadGeneralDiagnosticsItemData(data, diagnosticsItemStore, resources);
        }
    }

    /**
     * Load the data for the GENERAL destination from the diagnostics item store.
     *
     * @param data the diagnostics data.
     * @param diagnosticsItemStore the store.
     * @param resources the resources.
     */
    private void loadGeneralDiagnosticsItemData(DiagnosticsItemDataDomain.Data data, DiagnosticsItemStore diagnosticsItemStore, Resources resources) {
        ActivityLogEntry logEntry = data.getSelectedActivityLogEntry();
        DiagnosticsItem selectedItem = data.getSelectedDiagnosticsItem();

        // The display string is set on the entry first, because both branches build the parent's
        // name from it.
        logEntry.setScanDisplayString(UScanConvert.leoDateToLastScannedDisplay(resources, logEntry.getEndDate()));
        DiagnosticsItem dummyItem = new DiagnosticsItem();
        dummyItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
        dummyItem.setChildren(new ArrayList<DiagnosticsItem>());

        dummyItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("NORMAL"));
        // isRunningOnSelectedVehicle is only ever set to true here, never cleared.
        if (logEntry.getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Scanning) {
            data.setIsRunningOnSelectedVehicle(true);
            dummyItem.setName(logEntry.getScanDisplayString());
            fillScanningGeneralResults(resources, dummyItem, logEntry.getProcess());

        } else {
            dummyItem.setName(resources.getString(R.string.SID_HEADER_LAST_RUN)+ " " + logEntry.getScanDisplayString());
            fillGeneralResultsFromStore(diagnosticsItemStore, resources, logEntry, selectedItem, dummyItem);
        }
        data.addItem(dummyItem);
    }

    private void fillScanningGeneralResults(Resources resources, DiagnosticsItem dummyItem, ActivityLogProcess process) {
        if (process.getId().equals("ERASECODES")) {
            dummyItem.addChild(createCustomDiagnosticsItem(resources.getString(R.string.SID_MSG_ERASING)));
        } else {
            dummyItem.addChild(createCustomDiagnosticsItem(resources.getString(R.string.SID_MSG_READING)));
        }
    }

    /**
     * Fill in the dummy item with the scan result data by iterating across the selected item's children.  If
     * there are no children, then add in a Custom diagnostics item with a message for the log entry's state.
     *
     * @param diagnosticsItemStore the store.
     * @param resources the resources.
     * @param logEntry the active log entry.
     * @param selectedItem the selected diagnostics item that was the root of the scan.
     * @param dummyItem the parent of the scan results.
     */
    private void fillGeneralResultsFromStore(DiagnosticsItemStore diagnosticsItemStore, Resources resources, ActivityLogEntry logEntry, DiagnosticsItem selectedItem, DiagnosticsItem dummyItem) {
        // If the item or the entry is null, the result is a single "no codes found" child.
        if (selectedItem != null && logEntry != null) {
            Collection<DiagnosticsItem> children = selectedItem.getChildren();
            if (children instanceof LazyForeignCollection) {
                LazyForeignCollection<DiagnosticsItem, ?> lChildren = (LazyForeignCollection<DiagnosticsItem, ?>)children;
                // The lazy collection is read through a CloseableIterator, which is closed
                // afterwards to release its database resources; close failures are ignored.
                CloseableIterator<DiagnosticsItem> iterator = lChildren.iterator();
                while (iterator.hasNext()) {
                    dummyItem.addChild(iterator.next());
                }
                try {
                    iterator.close();
                } catch (SQLException e) {
                }
            } else {
                // An empty in-memory child collection falls back to the store's children of the
                // selected item.
                Collection<DiagnosticsItem> topLevels = children.size() == 0 ? diagnosticsItemStore.getChildren(selectedItem) : children;
                for (DiagnosticsItem topLevel : topLevels) {
                    dummyItem.addChild(topLevel);
                }
            }

            // With no results, the message depends on state: Complete or Passed gives "no codes
            // found", Scanning gives the scanning message, and any other state uses the entry's
            // own description.
            if (dummyItem.getChildCount() == 0) {
                String message;
                switch (logEntry.getLogEntryResultState()) {
                    case Complete:
                    case Passed:
                        message = resources.getString(R.string.SID_MSG_NO_CODES_FOUND); break;
                    case Scanning:
                        message = resources.getString(R.string.SID_MSG_SCANNING); break;
                    default:
                        message = logEntry.getDescription(); break;
                }
                dummyItem.addChild(createCustomDiagnosticsItem(message));
            }
        } else {
            dummyItem.addChild(createCustomDiagnosticsItem(resources.getString(R.string.SID_MSG_NO_CODES_FOUND)));
        }
    }

    private DiagnosticsItem createCustomDiagnosticsItem(String description) {
        return new DiagnosticsItem(description, "", DiagnosticsNavigationEvent.DesiredDestination.Custom);
    }

    @Override
    protected boolean useModuleForRootItemLicenseCheck() {
        return true;
    }

    @Override
    protected void maskRootItem(Resources resources, DiagnosticsItemDataDomain.Data data, DiagnosticsItem item) {
        // the root item is never masked here
    }
}
