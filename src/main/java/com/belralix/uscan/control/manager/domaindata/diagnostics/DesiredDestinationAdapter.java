/*
 * Works out which license categories a displayed diagnostics item and its list entries fall under.
 * It compares them with the selected vehicle's permissions and replaces the names and short
 * descriptions of items the vehicle may not show with masking strings from resources. Subclasses
 * supply fill to load the list for one destination, and may override the root-check mode,
 * maskRootItem or maskData. setDataPermissionLevels reads three permissions from the vehicle's
 * navigation state, records on the data which categories the root item needs, masks the root item,
 * then masks the loaded list. It must therefore run after fill has populated the data.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.VehicleNavigationState;

import java.util.Collection;
import java.util.Map;

public abstract class DesiredDestinationAdapter {

    /**
     * Load interesting data from the DiagnosticsItemStore for the purposes specified by
     * data.DesiredDestination.
     *
     * @param ctx the application context.
     * @param userActions the user actions.
     * @param domainDataManager the domain data manager.
     * @param diagnosticsItemStore the diagnostics item store.
     * @param resources the resources.
     * @param data the diagnostics item data domain data.
     * @throws Exception thrown if anything goes wrong.
     */
    public abstract void fill(Context ctx, Map<String,String> userActions, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemStore,
                              Resources resources, DiagnosticsItemDataDomain.Data data) throws Exception;

    /**
     * Allow the subclass to use the module as the first check for determining if a permission is required.
     *
     * @return true if module should be used, false if the category should be used.
     */
    protected boolean useModuleForRootItemLicenseCheck() {
        // The default checks only the item's license category; returning true makes the three
        // doesItemRequire checks consult the item's module first.
        return false;
    }

    /**
     * Determine the permission levels that the current vehicle has.  Use the item being displayed
     * to determine which permission categories are applicable.
     *
     * @param resources the application resources.
     * @param data the diagnostics data, holding the current state of all permissions.
     * @param item the DiagnosticsItem being displayed.
     */
    public void setDataPermissionLevels(Resources resources, DiagnosticsItemDataDomain.Data data, DiagnosticsItem item) {
        // The three queries below set hasABS, hasSRS and hasManufacturer, which drive masking of
        // both the root item and the list.
        VehicleNavigationState state = data.getSelectedVehicle().getNavigationState();
        boolean hasABS = state.doesVehicleHaveThisNavigationPermission(0);
        boolean hasSRS = state.doesVehicleHaveThisNavigationPermission(1);
        boolean hasManufacturer = state.doesVehicleHaveThisNavigationPermission(2);

        // These flags are stored on the data before masking because maskRootItem reads them back
        // from the data rather than taking them as parameters.
        data.setIsAbsPermissionRequired(doesItemRequireABSPermissions(item, useModuleForRootItemLicenseCheck()));
        data.setIsSrsPermissionRequired(doesItemRequireSRSPermissions(item, useModuleForRootItemLicenseCheck()));
        data.setIsManufacturerPermissionRequired(doesItemRequireManufacturerPermissions(item, useModuleForRootItemLicenseCheck()));

        // The root item is masked when any category it needs is one the vehicle lacks; for
        // example, an item needing ABS on a vehicle without ABS is masked even if SRS is held.
        if ((data.getIsAbsPermissionRequired() && !hasABS) ||
            (data.getIsSrsPermissionRequired() && !hasSRS) ||
            (data.getIsManufacturerPermissionRequired() && !hasManufacturer)) {
            maskRootItem(resources, data, item);
        }

        // List masking is skipped only when all three permissions are held; a single missing
        // permission sends every list entry through maskData.
        if (!(hasManufacturer && hasABS && hasSRS)) {
            maskData(resources, data, hasABS, hasSRS, hasManufacturer);
        }
    }

    /**
     * Returns true if the requested module check says the module needs ABS licensing, otherwise
     * compares the item's license category with ABS; a true module result means the category is
     * never consulted.
     */
    protected boolean doesItemRequireABSPermissions(DiagnosticsItem item, boolean tryModuleFirst) {
        boolean isItemRequired = false;
        if (tryModuleFirst) {
            DiagnosticsModule module = item.getModule();
            if (module != null) {
                try {
                    // If the module id does not resolve or the check throws, the exception is
                    // swallowed and the result stays false, so the category check below decides.
                    LeoVehicleModule leoModule = LeoVehicleModule.valueOf(module.getId());
                    isItemRequired = LeoVehicleModule.doesModuleRequireABSLicensing(leoModule);
                } catch (Exception e) {
                }
            }
        }

        if (!isItemRequired) {
            isItemRequired = LeoDTCLicenseCategory.valueOf(item.getLicenseCategory()) == LeoDTCLicenseCategory.ABS;
        }

        return isItemRequired;
    }

    /**
     * Same two-step check as the ABS version, using SRS module licensing and the SRS category.
     */
    protected boolean doesItemRequireSRSPermissions(DiagnosticsItem item, boolean tryModuleFirst) {
        boolean isItemRequired = false;
        if (tryModuleFirst) {
            DiagnosticsModule module = item.getModule();
            if (module != null) {
                try {
                    LeoVehicleModule leoModule = LeoVehicleModule.valueOf(module.getId());
                    isItemRequired = LeoVehicleModule.doesModuleRequireSRSLicensing(leoModule);
                } catch (Exception e) {
                }
            }
        }

        if (!isItemRequired) {
            isItemRequired = LeoDTCLicenseCategory.valueOf(item.getLicenseCategory()) == LeoDTCLicenseCategory.SRS;
        }

        return isItemRequired;
    }

    /**
     * Same two-step check, using powertrain module licensing and the POWERTRAIN category for the
     * manufacturer permission.
     */
    protected boolean doesItemRequireManufacturerPermissions(DiagnosticsItem item, boolean tryModuleFirst) {
        boolean isItemRequired = false;
        if (tryModuleFirst) {
            DiagnosticsModule module = item.getModule();
            if (module != null) {
                try {
                    LeoVehicleModule leoModule = LeoVehicleModule.valueOf(module.getId());
                    isItemRequired = LeoVehicleModule.doesModuleRequirePowertrainLicensing(leoModule);
                } catch (Exception e) {
                }
            }
        }

        if (!isItemRequired) {
            isItemRequired = LeoDTCLicenseCategory.valueOf(item.getLicenseCategory()) == LeoDTCLicenseCategory.POWERTRAIN;
        }

        return isItemRequired;
    }

    private void maskAbsItem(Resources resources, DiagnosticsItem item) {
        item.setName(resources.getString(R.string.SID_MSG_ABS_CODE_MASK));
        item.setShortDescription(resources.getString(R.string.SID_MSG_ABS_DESC_MASK));
    }

    private void maskSrsItem(Resources resources, DiagnosticsItem item) {
        item.setName(resources.getString(R.string.SID_MSG_SRS_CODE_MASK));
        item.setShortDescription(resources.getString(R.string.SID_MSG_SRS_DESC_MASK));
    }

    /**
     * Only the short description is replaced, so a manufacturer-masked item keeps its original
     * name.
     */
    private void maskManufacturerItem(Resources resources, DiagnosticsItem item) {
        item.setShortDescription(resources.getString(R.string.SID_MSG_MANUFACTURER_DESC_MASK));
    }

    protected void maskRootItem(Resources resources, DiagnosticsItemDataDomain.Data data, DiagnosticsItem item) {
        // Manufacturer masking runs before ABS masking, so when both are required the ABS strings
        // end up in the description; an SRS requirement leaves the root item unchanged here.
        if (data.getIsManufacturerPermissionRequired()) {
            maskManufacturerItem(resources, item);
        }
        if (data.getIsAbsPermissionRequired()) {
            maskAbsItem(resources, item);
        }
    }

    /**
     * Visits each top-level node and its direct children only; deeper descendants are not visited.
     */
    protected void maskData(Resources resources, DiagnosticsItemDataDomain.Data data, boolean hasABS, boolean hasSRS, boolean hasManufacturer) {
        for (TwoLevelTree<DiagnosticsItem> node : data.getExpandableDiagnosticsItems()) {
            DiagnosticsItem item = node.getNode();
            // Passing false compares only the license category, so an item matches at most one of
            // the three checks and receives at most one mask.
            if (!hasABS && doesItemRequireABSPermissions(item, false)) {
                maskAbsItem(resources, item);
            } else {
                if (!hasSRS && doesItemRequireSRSPermissions(item, false)) {
                    maskSrsItem(resources, item);
                } else {
                    if (!hasManufacturer && doesItemRequireManufacturerPermissions(item, false)) {
                        maskManufacturerItem(resources, item);
                    }
                }
            }

            // A null children collection means the node has no second level; children get the same
            // category tests as their parent.
            Collection<DiagnosticsItem> children = item.getChildren();
            if (children != null) {
                for (DiagnosticsItem child : children) {
                    if (!hasABS && doesItemRequireABSPermissions(child, false)) {
                        maskAbsItem(resources, child);
                    } else {
                        if (!hasSRS && doesItemRequireSRSPermissions(child, false)) {
                            maskSrsItem(resources, child);
                        } else {
                            if (!hasManufacturer && doesItemRequireManufacturerPermissions(child, false)) {
                                maskManufacturerItem(resources, child);
                            }
                        }
                    }
                }
            }
        }
    }
}
