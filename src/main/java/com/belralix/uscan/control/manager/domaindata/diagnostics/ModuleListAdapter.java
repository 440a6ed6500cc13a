/*
 * Builds the module list for the selected vehicle, choosing a listing by the navigation
 * destination of the selected diagnostics item. ReadCodes and EraseCodes each get their own
 * listing, and any other destination gets code lookup. Each listing keeps only the vehicle's
 * module cross-references flagged as allowed for that action, sorts them ascending by the matching
 * index, and turns each into a diagnostics item that carries the module and leads to a per-listing
 * destination. After the list is built, a status entry is placed at the top while module discovery
 * is scanning, and list masking is disabled.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.VehicleModuleXRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ModuleListAdapter extends DesiredDestinationAdapter {

    @Override
    public void fill(Context ctx, Map<String,String> userActions, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemStore,
                     Resources resources, DiagnosticsItemDataDomain.Data data) throws Exception {

        Collection<VehicleModuleXRef> vehicleModules = data.getSelectedVehicle().getModules();
        // With no module collection, no module entries and no QuickCheck entry are added, but the
        // discovery status check below still runs.
        if (vehicleModules != null) {
            DesiredDestination desiredDestination = data.getSelectedDiagnosticsItem().getNavigationDestination();
            if (desiredDestination == DesiredDestination.ReadCodes) {
                processForReadCodes(resources, vehicleModules, data);
            } else {
                if (desiredDestination == DesiredDestination.EraseCodes) {
                    processForEraseCodes(resources, vehicleModules, data);
                } else {
                    processForModuleLookup(resources, vehicleModules, data);
                }
            }
        }

        ActivityLogEntry logEntry = data.getSelectedVehicle().getLastLogEntry();
        if (logEntry != null) {
            // The discovery entry is inserted at index 0 after the list is built so it appears
            // above the modules; it also marks the selected vehicle as running.
            if (((logEntry.getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Scanning) &&
                logEntry.getProcess().getId().equals("DISCOVERMODULES"))) {
                data.setIsRunningOnSelectedVehicle(true);
                data.insertItem(0, new DiagnosticsItem(resources.getString(R.string.SID_MSG_DISCOVERING_MODULES), "", DiagnosticsNavigationEvent.DesiredDestination.Custom));
            }
        }
    }

    /**
     * The empty override means setDataPermissionLevels can only mask the root item in this view.
     */
    @Override
    protected void maskData(Resources resources, DiagnosticsItemDataDomain.Data data, boolean hasABS, boolean hasSRS, boolean hasManufacturer) {
        /*
         * No data to mask in the module list view.
         */
    }

    private void processForModuleLookup(Resources resources, Collection<VehicleModuleXRef> vehicleModules, DiagnosticsItemDataDomain.Data data) {
        if (vehicleModules != null) {
            List<VehicleModuleXRef> vmList = new ArrayList<>();

            for (VehicleModuleXRef vmXRef : vehicleModules) {
                if (vmXRef.getIsLookupAllowed()) {
                    vmList.add(vmXRef);
                }
            }

            // Sorted by lookup index; the resulting items lead to CodeLookup.
            Collections.sort(vmList, new CompareForLookupCodes());
            for (VehicleModuleXRef vm : vmList) {
                DiagnosticsItem item = moduleXRefToGeneralDiagnosticsItem(vm, DesiredDestination.CodeLookup);
                data.addItem(item);
            }
        }
    }

    private void processForReadCodes(Resources resources, Collection<VehicleModuleXRef> vehicleModules, DiagnosticsItemDataDomain.Data data) {
        if (vehicleModules != null) {
            List<VehicleModuleXRef> vmList = new ArrayList<>();

            for (VehicleModuleXRef vmXRef : vehicleModules) {
                if (vmXRef.getIsReadAllowed()) {
                    vmList.add(vmXRef);
                }
            }

            Collections.sort(vmList, new CompareForReadCodes());
            for (VehicleModuleXRef vm : vmList) {
                // Read-code entries lead to the General destination.
                DiagnosticsItem item = moduleXRefToGeneralDiagnosticsItem(vm, DesiredDestination.General);
                data.addItem(item);
            }
        }
        // The QuickCheck entry is appended last, after every readable module.
        data.addItem(new DiagnosticsItem(resources.getString(R.string.SID_HEADER_QUICKCHECK), "",DesiredDestination.QuickCheck));
    }

    private void processForEraseCodes(Resources resources, Collection<VehicleModuleXRef> vehicleModules, DiagnosticsItemDataDomain.Data data) {
        if (vehicleModules != null) {
            List<VehicleModuleXRef> vmList = new ArrayList<>();

            for (VehicleModuleXRef vmXRef : vehicleModules) {
                if (vmXRef.getIsEraseAllowed()) {
                    vmList.add(vmXRef);
                }
            }

            Collections.sort(vmList, new CompareForEraseCodes());
            for (VehicleModuleXRef vm : vmList) {
                // Erase entries lead to the Custom destination.
                DiagnosticsItem item = moduleXRefToGeneralDiagnosticsItem(vm, DesiredDestination.Custom);
                data.addItem(item);
            }
        }
    }

    private DiagnosticsItem moduleXRefToGeneralDiagnosticsItem(VehicleModuleXRef vmXRef, DesiredDestination destination) {
        DiagnosticsItem item = new DiagnosticsItem(vmXRef.getName(), "", destination);
        item.setModule(vmXRef.getModule());
        // The module object taken from the cross-reference gets that cross-reference's read and
        // erase indices, so later steps reading the item's module see the vehicle-specific
        // indices.
        item.getModule().setVehicleCodeIndices(vmXRef.getReadIndex(), vmXRef.getEraseIndex());
        return item;
    }

    public static class CompareForReadCodes implements Comparator<VehicleModuleXRef> {
        public int compare(VehicleModuleXRef lhs, VehicleModuleXRef rhs) {
            // Ascending by read index; for example, indices 3 and 1 give 3 - 1 = 2, so the module
            // with index 1 sorts first.
            return lhs.getReadIndex() - rhs.getReadIndex();
        }
    }

    public static class CompareForEraseCodes implements Comparator<VehicleModuleXRef> {
        public int compare(VehicleModuleXRef lhs, VehicleModuleXRef rhs) {
            // Same ascending order, by erase index.
            return lhs.getEraseIndex() - rhs.getEraseIndex();
        }
    }

    public static class CompareForLookupCodes implements Comparator<VehicleModuleXRef> {
        public int compare(VehicleModuleXRef lhs, VehicleModuleXRef rhs) {
            // Same ascending order, by lookup index.
            return lhs.getLookupIndex() - rhs.getLookupIndex();
        }
    }
}
