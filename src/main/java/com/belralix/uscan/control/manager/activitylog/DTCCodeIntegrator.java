/*
 * Builds one child DiagnosticsItem per code in the diagnostics library's DTC collection and hangs
 * them under a given parent item. It also builds a comma-separated description of the code names,
 * sets license flags on the activity log entry, and saves the result. onIntegrate resets the
 * per-run fields, then runs parseDVDBData, then saveToStores, then writes the entry to the
 * black-box logger; any exception turns the result into an error state instead of propagating.
 * parseDVDBData fills the children through parseCodeData and then calls the two abstract hooks
 * that subclasses supply. setProcess must run before integrating, because parseCodeData polls the
 * process for cancellation before each code.
 */
package com.belralix.uscan.control.manager.activitylog;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.database.dvdb.LeoMainSubDTC;
import com.belralix.leolibrary.database.dvdb.LeoStandardDTC;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCs;
import com.belralix.leolibrary.entities.FreezeFrame;
import com.belralix.leolibrary.entities.FreezeFrameEntry;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValue;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.leolibrary.localization.LeoString;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.storage.CodeStringsStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.CodeString;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.BlackBoxLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class DTCCodeIntegrator implements ActivityLogEntryProcess.DVDBIntegrator {


  /**
   * Created anew by each onIntegrate call, as are the description builder, logger and code-string
   * store, so these fields hold state only for the current integration.
   */
  protected IntegrationAsyncResult mResult;
  /**
   * Holds the code names joined by ", ", or the no-codes message when the collection is empty; it
   * is passed to setAsyncResultData.
   */
  protected StringBuilder mActivityLogDescription;


  protected CodeStringsStore mCodeStringStore;

  protected ActivityLogEntryProcess mProcess;

  protected BlackBoxLogger mBlackBoxLogger;



  @Override
  public void setProcess (ActivityLogEntryProcess process) {
    mProcess = process;
  }


  @Override
  public IntegrationAsyncResult onIntegrate
  (Vehicle vehicle, ActivityLogEntry activityLogEntry, DiagnosticsItem data) {

    Context context = ActivityLogManager.getManager(null).getContext();

    mResult = new IntegrationAsyncResult();

    mActivityLogDescription = new StringBuilder();
    mBlackBoxLogger = new BlackBoxLogger(context);
    mCodeStringStore = CodeStringsStore.getInstance(context);

    try {
      // Parsing must come first because saveToStores iterates the children and attributes that
      // parsing adds to data.
      parseDVDBData(vehicle, data, activityLogEntry);

      saveToStores(vehicle, activityLogEntry, data);


      // Logged after saving, once parseCodeData has set the entry's license flags.
      mBlackBoxLogger.log(activityLogEntry);
    }
    catch (Exception e) {
      // A throw from parsing skips both the store save and the black-box log, and the caller gets
      // only the error-state result.
      mResult.setResultToErrorState();
      e.printStackTrace();
    }

    return mResult;
  }


  protected void saveToStores (Vehicle vehicle, ActivityLogEntry activityLogEntry, DiagnosticsItem data) {

    DiagnosticsItemStore store
    = DiagnosticsItemStore.getDiagnosticsItemStore(ActivityLogManager.getManager(null).getContext());

    // Only the parent's direct children and its own attributes are passed to the store here.
    for (DiagnosticsItem item : data.getChildren())
      store.create(item);

    for (DiagnosticsItemAttribute attribute : data.getAttributes())
      store.create(attribute);
  }


  protected void parseDVDBData (Vehicle vehicle, DiagnosticsItem data, ActivityLogEntry activityLogEntry) throws Exception {

    // Guarantees non-null lists, so that parseCodeData's duplicate scan and addChild calls and the
    // loops in saveToStores can run; the capacities are only sizing hints.
    if (data.getChildren() == null)
      data.setChildren(new ArrayList<>(3));
    if (data.getAttributes() == null)
      data.setAttributes(new ArrayList<>(6));

    // If a cancel makes parseCodeData return early, both hooks below still run with the partial
    // children and description, and the two count attributes never get their values set.
    parseCodeData(vehicle, data, activityLogEntry);

    processAdditionalData(data);


    setAsyncResultData(data, mActivityLogDescription.toString());
  }


  /**
   * The attribute's category is built from the given key, for example "OEMCOUNT" or "CD_MODULE".
   */
  protected DiagnosticsItemAttribute createAttribute (String attributeURL) {

    DiagnosticsItemCategory category = new DiagnosticsItemCategory(attributeURL);
    DiagnosticsItemAttribute attribute = new DiagnosticsItemAttribute(category);

    return attribute;
  }


  /**
   * Attaches upgrade info linking the item to its vehicle, with checked-for-freeze-frame set to
   * true. Main/sub codes fill both code and sub-code ids. Standard codes fill only the code id.
   * Any other LeoDTC type, or a null primary, leaves the primary code fields unset.
   */
  protected void processLeoDTC (DiagnosticsItem data, LeoDTC primaryLeoCode, LeoDTC secondaryLeoCode, Vehicle vehicle)
  throws Exception {

    DiagnosticsItemUpgradeInfo upgradeInfo = new DiagnosticsItemUpgradeInfo();

    upgradeInfo.setVehicle(vehicle);
    upgradeInfo.setDiagnosticsItem(data);
    upgradeInfo.setCheckedForFreezeFrame(true);

    data.setUpgradeInfo(upgradeInfo);

    if (primaryLeoCode instanceof LeoMainSubDTC) {

      LeoMainSubDTC leoSubDTC = (LeoMainSubDTC)primaryLeoCode;

      upgradeInfo.setCodeId(leoSubDTC.getMainCode());
      upgradeInfo.setCodeFormat(leoSubDTC.getDisplayFormat().toString());
      upgradeInfo.setSubCodeId(leoSubDTC.getSubCode());
    }

    else if (primaryLeoCode instanceof LeoStandardDTC) {
      LeoStandardDTC leoSubDTC = (LeoStandardDTC)primaryLeoCode;
      upgradeInfo.setCodeId(leoSubDTC.getCode());
      upgradeInfo.setCodeFormat(leoSubDTC.getDisplayFormat().toString());
    }

    // The secondary code is optional; when present its display string is also stored, which the
    // primary's is not, since the primary's display string becomes the item name.
    if (secondaryLeoCode != null) {


      if (secondaryLeoCode instanceof LeoMainSubDTC) {

        LeoMainSubDTC leoSubDTC = (LeoMainSubDTC)secondaryLeoCode;

        upgradeInfo.setSecondaryCode(leoSubDTC.getDisplayString());
        upgradeInfo.setSecondaryCodeId(leoSubDTC.getMainCode());
        upgradeInfo.setSecondaryCodeFormat(leoSubDTC.getDisplayFormat().toString());
        upgradeInfo.setSecondarySubCodeId(leoSubDTC.getSubCode());
      }

      else if (secondaryLeoCode instanceof LeoStandardDTC) {
        LeoStandardDTC leoSubDTC = (LeoStandardDTC)secondaryLeoCode;
        upgradeInfo.setSecondaryCode(leoSubDTC.getDisplayString());
        upgradeInfo.setSecondaryCodeId(leoSubDTC.getCode());
        upgradeInfo.setSecondaryCodeFormat(leoSubDTC.getDisplayFormat().toString());
      }
    }
  }

  /**
   * Reads codes from a freshly loaded DTCs collection rather than from data. Each code becomes a
   * child item carrying name, descriptions, severity, module, typed attributes, category, license
   * category and freeze-frame PIDs.
   */
  protected void parseCodeData (Vehicle vehicle, DiagnosticsItem data, ActivityLogEntry activityLogEntry)
  throws Exception {
    // Generic or OEM, Code Count
    DiagnosticsItemCategory oemCategory = new DiagnosticsItemCategory("DI_OEM");
    DiagnosticsItemCategory genericCategory = new DiagnosticsItemCategory("DI_GENERIC");

    // The two count attributes are attached before the loop and get their values only after it
    // finishes.
    DiagnosticsItemAttribute oemCountAttribute = this.createAttribute("OEMCOUNT");
    DiagnosticsItemAttribute genericCountAttribute = this.createAttribute("GENERICCOUNT");

    data.addAttribute(oemCountAttribute);
    data.addAttribute(genericCountAttribute);

    // Hold the count while we parse the data
    int oemCount = 0;
    int genericCount = 0;

    DTCs dtcCollection = new DTCs();

    // Load the collection
    dtcCollection.load();

    List<DTCData> dtcList = dtcCollection.getDTCs();

    // Counts only the codes written to the description, so the ", " separator goes between names
    // and never before the first.
    int codeCount = 0;
    for (DTCData dtc : dtcList) {
      // We should check to see if we've
      // canceled the job and jump out if we have
      if (mProcess.getIsProcessCancelled())
        return;

      // Get the Leo DTCs (primary and secondary)
      LeoDTC primaryLeoCode = dtc.getPrimaryCode();
      LeoDTC secondaryLeoCode = dtc.getSecondaryCode();

      // Setup the DI for this code
      DiagnosticsItem item = new DiagnosticsItem();

      // Pre-size the PID and attribute lists
      item.setPIDs(new ArrayList<>(9));
      item.setAttributes(new ArrayList<>(7));

      // Process the Upgrade Info with Primary and Secondary Code
      this.processLeoDTC(item, primaryLeoCode, secondaryLeoCode, vehicle);


      // Default to the single code view
      item.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.SingleCode);




      // Add the name of the code
      item.setName(primaryLeoCode.getDisplayString());


      // Add the short description
      item.setShortDescription(dtc.getDefinitionWithFailureReason());


      // Lookup the friendly description and the severity
      CodeString codeString = mCodeStringStore.getString(item.getName());
      if (codeString != null) {
        String friendlyDescription = codeString.getDescription();
        item.setFriendlyDescription(friendlyDescription);

        String severity = codeString.getSeverity();
        item.setSeverity(Integer.parseInt(severity));
      }


      // Log if that code has already been added by a prior module
      for (DiagnosticsItem loopItem : data.getChildren()) {

        if (loopItem.getName().equals(item.getName())) {
          Log.wtf("UScan", "Duplicate DTC Detected While Reading From DVDB: " + item.getName());
          break;
        }
      }

      // Set the module
      if (dtc.getModule() != null) {
        DiagnosticsModule module = new DiagnosticsModule(dtc.getModule().toString());
        item.setModule(module);
      }



      // Update the log
      ///////////////////////////////////////////////
      if (codeCount > 0)
        mActivityLogDescription.append(", ");

      mActivityLogDescription.append(item.getName());
      codeCount++;




      // Create the code type attribute (LEODTCresultType)
      if (dtc.getCodeType() != null) {
        String leoDTCType = dtc.getCodeType().name();
        if (leoDTCType != null && leoDTCType.length() > 0) {
          DiagnosticsItemAttribute resultTypeAttribute = this.createAttribute("CD_CODETYPE");
          resultTypeAttribute.setValue(leoDTCType);
          item.addAttribute(resultTypeAttribute);
        }
      }




      // Add the module as an attribute
      if (dtc.getModule() != null) {

        // This attribute holds the module constant's name(), while the DiagnosticsModule above
        // uses toString(); the two can differ if toString is overridden.
        String leoModuleName = dtc.getModule().name();
        if (leoModuleName != null && leoModuleName.length() > 0) {
          DiagnosticsItemAttribute moduleAttribute = this.createAttribute("CD_MODULEDISPLAY");
          moduleAttribute.setValue(leoModuleName);
          item.addAttribute(moduleAttribute);
        }
      }




      // Create attribute to store actual display of module
      // for single code view
      LeoString leoModuleDisplay = dtc.getModuleName();
      if (leoModuleDisplay != null) {
        DiagnosticsItemAttribute moduleDisplayAttribute = this.createAttribute("CD_MODULE");
        String moduleDisplay = leoModuleDisplay.get();
        moduleDisplayAttribute.setValue(moduleDisplay);
        item.addAttribute(moduleDisplayAttribute);
      }




      // Create the attribute to store the code type
      // text for the results list view
      String leoDTCTypeText = dtc.getCodeTypeText().get();
      if (leoDTCTypeText != null && leoDTCTypeText.length() > 0) {
        DiagnosticsItemAttribute codeTypeTextAttribute = this.createAttribute("CD_CODETYPEDISPLAY");
        codeTypeTextAttribute.setValue(leoDTCTypeText);
        item.addAttribute(codeTypeTextAttribute);
      }




      // Store the failure reason, if any
      LeoString leoFailureReason = dtc.getFailureReason();
      String leoFailureReasonText = leoFailureReason.get();
      if (leoFailureReasonText != null && leoFailureReasonText.length() > 0) {
        DiagnosticsItemAttribute failureReasonAttribute = this.createAttribute("CD_FAILUREREASON");
        failureReasonAttribute.setValue(leoFailureReasonText);
        item.addAttribute(failureReasonAttribute);
      }

      // Check the generic
      if (dtc.isGeneric()) {
        item.setDiagnosticsItemCategory(genericCategory);
        genericCount++;
      }
      else {
        item.setDiagnosticsItemCategory(oemCategory);
        oemCount++;
      }

      // setting the license category from leo's dtc data
      LeoDTCLicenseCategory leolicenseCategory = dtc.getLicenseCategory();
      // With no category from the library, the item gets NA instead of staying unset.
      if (leolicenseCategory != null) {
        item.setLicenseCategory(leolicenseCategory.toString());
      }
      else {
        item.setLicenseCategory(LeoDTCLicenseCategory.NA.toString());
      }

      // setting flags if the log has ABS, Manufacturer or SRS codes
      if (doesDTCRequireABSPermissions (dtc))
        activityLogEntry.setHasABSLicensedCodesInResults(true);
      else if (doesDTCRequireSRSPermissions (dtc))
        activityLogEntry.setHasSRSLicensedCodesInResults(true);
      else if (doesDTCRequireManufacturerPermissions (dtc))
        activityLogEntry.setHasManufacturerLicensedCodesInResults(true);

      // Process the freeze frame; modules that don't support it return null
      FreezeFrame freezeFrame = dtc.getFreezeFrame();

      // Each freeze-frame entry with both a map entry and data becomes one PID on the item;
      // entries missing either are skipped.
      if (freezeFrame != null) {

        List<FreezeFrameEntry> frameEntries = freezeFrame.getData();

        if (frameEntries != null) {
          for (FreezeFrameEntry entry : frameEntries) {

            PIDMapEntry pidMapEntry = entry.getPIDMapEntry();
            PIDData pidData = entry.getPIDData();

            // skip entries with missing data
            if (pidMapEntry != null && pidData != null) {

              // extract the data from pidData
              PIDValues pidValues = new PIDValues(pidData);

              // Both unit systems are read from the same data, so each PID carries English and
              // metric values and strings together.
              PIDValue englishValues = pidValues.getValue(LeoConversionUnits.ENGLISH);
              PIDValue metricValues = pidValues.getValue(LeoConversionUnits.METRIC);

              // set the values
              DiagnosticsItemPID dipid = new DiagnosticsItemPID();

              // from the pidmapEntry
              dipid.setEnglishUnits(pidMapEntry.getEnglishUnits().get());
              dipid.setMetricUnits(pidMapEntry.getMetricUnits().get());
              dipid.setIsGraphable(pidMapEntry.getIsGraphable());
              dipid.setLongName(pidMapEntry.getLongName().get());
              dipid.setShortName(pidMapEntry.getShortName().get());
              dipid.setModuleID(pidMapEntry.getModuleID());
              dipid.setValueType(pidMapEntry.getValueType());
              dipid.setSvdbKey(pidMapEntry.getSVDBKey());

              // english values
              dipid.setEnglishValue(englishValues.getValue());
              dipid.setEnglishValueString(englishValues.getString().get());

              // metric values
              dipid.setMetricValue(metricValues.getValue());
              dipid.setMetricValueString(metricValues.getString().get());


              // add the entry to the di
              item.addPID(dipid);
            }
          }
        }
      }

      // If we made it this far, we need to add it to the collection
      data.addChild(item);
    }




    // Check for no codes retrieved, for the sake of
    // the ActivityLog Description
    if (dtcList.size() == 0) {
      // Empty collections get the localized no-codes text as the whole description, since the loop
      // appended nothing.
      Resources res = ActivityLogManager.getManager(null).getContext().getResources();

      mActivityLogDescription.append(res.getString(R.string.SID_MSG_NO_CODES_FOUND));
    }



    // The count attributes were created outside of the loop. Set the value here.
    oemCountAttribute.setValue(Integer.toString(oemCount));
    genericCountAttribute.setValue(Integer.toString(genericCount));
  }


  // Determine whether a DTC requires a license, by module or by license category

  private boolean doesDTCRequireABSPermissions (DTCData dtcData) {

    LeoVehicleModule vehicleModule = dtcData.getModule();

    boolean hasAutell = vehicleModule != null &&
                        LeoVehicleModule.doesModuleRequireABSLicensing(vehicleModule);

    return hasAutell || (dtcData.getLicenseCategory() == LeoDTCLicenseCategory.ABS);
  }

  /**
   * Same rule as the ABS check, using the module's SRS test and the SRS category.
   */
  private boolean doesDTCRequireSRSPermissions (DTCData dtcData) {

    LeoVehicleModule vehicleModule = dtcData.getModule();

    boolean hasAutell = vehicleModule != null &&
                        LeoVehicleModule.doesModuleRequireSRSLicensing(vehicleModule);

    return hasAutell || (dtcData.getLicenseCategory() == LeoDTCLicenseCategory.SRS);
  }

  /**
   * Manufacturer licensing maps to the module's powertrain test and the POWERTRAIN category.
   */
  private boolean doesDTCRequireManufacturerPermissions (DTCData dtcData) {

    LeoVehicleModule vehicleModule = dtcData.getModule();

    boolean hasAutell = vehicleModule != null &&
                        LeoVehicleModule.doesModuleRequirePowertrainLicensing(vehicleModule);

    return hasAutell || (dtcData.getLicenseCategory() == LeoDTCLicenseCategory.POWERTRAIN);
  }


  // Hooks for the parts that differ between each ActivityLogEntryProcess

  protected abstract void processAdditionalData (DiagnosticsItem data) throws Exception;

  /**
   * Receives the finished description and is expected to fill mResult for the subclass's process.
   */
  protected abstract void setAsyncResultData (DiagnosticsItem data, String description) throws Exception;

  @Override
  public void cleanUpFromCancel () {
    // Nothing to clean up
  }
}
