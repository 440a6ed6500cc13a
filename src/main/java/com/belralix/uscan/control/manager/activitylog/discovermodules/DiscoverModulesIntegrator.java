package com.belralix.uscan.control.manager.activitylog.discovermodules;

import com.belralix.leolibrary.entities.DTCLookupModuleList;
import com.belralix.leolibrary.entities.EraseDTCsModuleList;
import com.belralix.leolibrary.entities.ModuleListEntry;
import com.belralix.leolibrary.entities.ReadDTCsModuleList;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.activitylog.IntegrationAsyncResult;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleModuleXRef;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * DiscoverModulesIntegrator is the implementation of {@link ActivityLogEntryProcess.DVDBIntegrator}
 * that builds the vehicle's module list from the read, erase and lookup module lists.
 */
public class DiscoverModulesIntegrator implements ActivityLogEntryProcess.DVDBIntegrator{
    private ActivityLogEntryProcess mProcess;
    private StringBuilder mActivityLogDescription;
    private IntegrationAsyncResult mResult;

    @Override
    public IntegrationAsyncResult onIntegrate(Vehicle vehicle, ActivityLogEntry entry, DiagnosticsItem item) {
        // A new result is built on every call, so nothing carries over between runs. Any exception
        // from parsing or saving turns it into the error state.
        mResult = new IntegrationAsyncResult();
        try {
            mActivityLogDescription = new StringBuilder();
            parseDVDBData(vehicle);
            // The flag is cleared before the save so that the stored vehicle no longer asks for an
            // upgrade.
            if(vehicle.getIsUpgradeRequired())
                vehicle.setIsUpgradeRequired(false);
            saveVehicle(vehicle);
        } catch (Exception e) {
            mResult.setResultToErrorState();
            e.printStackTrace();
        }
        return mResult;
    }

    private void saveVehicle(Vehicle vehicle) {
        VehicleStore vehicleStore = VehicleStore.getVehicleStore(ActivityLogManager.getManager(null).getContext());
        // The result is marked complete only when the store reports success. Otherwise it stays as
        // constructed.
        if (vehicleStore.saveVehicleModules(vehicle))
            mResult.setResultToCompleteState(mActivityLogDescription.toString(), "discover_modules");
    }

    private void parseDVDBData(Vehicle vehicle) throws Exception {
        VehicleProfile profile = new VehicleProfile();
        profile.load();
        vehicle.setProfile(profile);
        // Compare the read, erase and lookup module lists and create a VehicleModuleXRef for each module
        ReadDTCsModuleList readDTCsModuleList = new ReadDTCsModuleList();
        EraseDTCsModuleList eraseDTCsModuleList = new EraseDTCsModuleList();
        DTCLookupModuleList dtcLookupModuleList = new DTCLookupModuleList();

        List<ModuleListEntry> readDTCsModules = readDTCsModuleList.getModuleList();
        List<ModuleListEntry> eraseDTCsModules = eraseDTCsModuleList.getModuleList();
        List<ModuleListEntry> dtcLookupModules = dtcLookupModuleList.getModuleList();

        // Loop all the modules supported by read DTCs
        int readIndex = 0, eraseIndex = 0, lookupIndex = 0;
        // Temporary lists to keep track of the ones we've found.  We'll be looping through the modules list twice
        // more again, so we want to include any items found without a read DTC match
        List<ModuleListEntry> eraseEntries = new LinkedList<>();
        List<ModuleListEntry> lookupEntries = new LinkedList<>();
        // The module list is replaced rather than appended to, so repeated discovery does not
        // build up duplicates.
        vehicle.setModules(new ArrayList<VehicleModuleXRef>(readDTCsModules.size()));
        for (ModuleListEntry entry : readDTCsModules) {
            // Read entries without a module are skipped.
            if (entry.getModule() == null) {
                ++readIndex;
                continue;
            }

            VehicleModuleXRef vmx = VehicleModuleXRef.createFromModuleListEntry(entry);
            vmx.setReadIndex(readIndex);

            // See if this module supports erase
            for (ModuleListEntry eraseEntry : eraseDTCsModules) {
                // The first erase entry with the same module wins. Its position in the erase list
                // becomes the erase index.
                if (eraseEntry.getModule().getModule() == entry.getModule().getModule()) {
                    eraseEntries.add(eraseEntry);
                    vmx.setEraseIndex(eraseIndex);
                    break;
                }
                ++eraseIndex;
            }
            // Reset so that each read module counts erase positions from the start of the list.
            eraseIndex = 0;

            // See if the module supports lookup
            for (ModuleListEntry lookupEntry : dtcLookupModules) {
                if (lookupEntry.getModule().getModule() == entry.getModule().getModule()) {
                    lookupEntries.add(lookupEntry);
                    vmx.setLookupIndex(lookupIndex);
                    break;
                }
                ++lookupIndex;
            }
            lookupIndex = 0;

            // A separator goes before every name except the first, giving "A, B, C".
            if (vehicle.getModules().size() > 0)
                mActivityLogDescription.append(", ");
            mActivityLogDescription.append(vmx.getName());
            vehicle.addModule(vmx);

            ++readIndex;
        }

        // We'll loop erase and add any ones that weren't in read
        eraseIndex = 0;
        // Erase modules not in read get an erase index, plus a lookup index if lookup supports them.
        // The erase index counts every erase entry, matched or not, so it stays a position in the
        // erase list.
        for(ModuleListEntry entry : eraseDTCsModules) {
            if(!eraseEntries.contains(entry)) {
                VehicleModuleXRef vmx = VehicleModuleXRef.createFromModuleListEntry(entry);
                vmx.setEraseIndex(eraseIndex);
                int matchIndex = 0;
                for (ModuleListEntry lookupEntry : dtcLookupModules) {
                    if (lookupEntry.getModule().getModule() == entry.getModule().getModule()) {
                        lookupEntries.add(lookupEntry);
                        vmx.setLookupIndex(matchIndex);
                        break;
                    }
                    ++matchIndex;
                }
                if (vehicle.getModules().size() > 0)
                    mActivityLogDescription.append(", ");
                mActivityLogDescription.append(vmx.getName());
                vehicle.addModule(vmx);
            }
            ++eraseIndex;
        }
        // We'll loop lookup and add any ones that weren't in read
        for(ModuleListEntry entry : dtcLookupModules) {
            if(!lookupEntries.contains(entry)) {
                VehicleModuleXRef vmx = VehicleModuleXRef.createFromModuleListEntry(entry);
                vmx.setLookupIndex(lookupIndex);
                if (vehicle.getModules().size() > 0)
                    mActivityLogDescription.append(", ");
                mActivityLogDescription.append(vmx.getName());
                vehicle.addModule(vmx);
            }
            // This advances for every lookup entry, so the lookup index is the entry's position in
            // the full lookup list.
            ++lookupIndex;
        }

        vehicle.setModulesHaveBeenRead(true);
    }

    @Override
    public void setProcess(ActivityLogEntryProcess mProcess) {
        this.mProcess = mProcess;
    }

    @Override
    public void cleanUpFromCancel() {

    }
}
