/*
 * Fills a data domain for one selected diagnostic code. fill first copies the code's attributes
 * and freeze-frame PIDs from the store, then, for normal access that is not a code lookup, reads
 * upgrade info for the freeze-frame flag and a secondary header. Unless DVDB work is already
 * marked locked, it runs it through domainDataManager.safeExecuteDVDBRelatedCode. A code lookup
 * there resolves the module display and the DTC definition by code name, while other access builds
 * fix-level groups in loadCodeConnectData. When that call returns false the data is marked DVDB
 * locked, so a later fill on the same data skips the DVDB step.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.database.dvdb.LeoMainSubDTC;
import com.belralix.leolibrary.database.dvdb.LeoStandardDTC;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCLookup;
import com.belralix.leolibrary.entities.DTCLookupModuleList;
import com.belralix.leolibrary.entities.DTCs;
import com.belralix.leolibrary.entities.IdentifixFixLevel;
import com.belralix.leolibrary.entities.IdentifixFixString;
import com.belralix.leolibrary.entities.IdentifixFixes;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.CodeStringsStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleModuleXRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class SingleCodeAdapter extends DesiredDestinationAdapter 
{
	//CTOR
	public SingleCodeAdapter()
	{
		
	}
	
	//PUBLIC METHODS
	@Override
	public void fill(Context context, Map<String, String> queryParameters, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemManager, Resources resources, DiagnosticsItemDataDomain.Data dataToFill) throws Exception
	{
		// Attributes load before the DVDB step, so the module display set from CD_MODULE can still
		// be replaced by the lookup branch below.
		loadAttributeData(dataToFill, diagnosticsItemManager, resources);
		loadPIDData(context, dataToFill, diagnosticsItemManager, resources);
		
		//normal case - we have the code, get more data from DVDB
		
		//code lookup - we can enter here without any code id. 
		//use module and code name to drive the dvdb code lookup
		
		final boolean isCodeLookupAccess = dataToFill.getIsCodeLookupAccess();

		// Stays null on code lookup access; in the non-lookup branch a null value makes
		// loadCodeConnectData add no fix groups.
		DiagnosticsItemUpgradeInfo upgradeInfo = null;
		// connect path or code upgrade
		if (!isCodeLookupAccess)
		{
			upgradeInfo = diagnosticsItemManager.getUpgradeInfo(dataToFill.getSelectedDiagnosticsItem());
			
			if (upgradeInfo != null)
			{
				// checked for freeze frame
				dataToFill.setCheckedForFreezeFrame(upgradeInfo.getCheckedForFreezeFrame());
				
				try
				{
					// The secondary header is set only when the format text is non-empty and
					// resolves to something other than NONE; any exception here is logged and
					// leaves the header unset without stopping fill.
					String codeText2 = upgradeInfo.getSecondaryCode();
					String codeFormatText2 = upgradeInfo.getSecondaryCodeFormat();
					
					// a secondary code with format NONE is not shown
					if (codeFormatText2 != null && codeFormatText2.length() > 0)
					{
						LeoDTCDisplayFormat format2 = LeoDTCDisplayFormat.valueOf(codeFormatText2);
						
						if (format2 != LeoDTCDisplayFormat.NONE)
							dataToFill.setSecondaryHeader(codeText2);
					}
				}
				catch (Exception e)
				{
					Log.e("UScan", "Error getting secondary code information", e);
				}
			}
		}
		
		if (!dataToFill.getIsDVDBLocked())
		{
			final Vehicle selectedVehicle = dataToFill.getSelectedVehicle();
			CodeStringsStore newStore = CodeStringsStore.getInstance(context);
			// The Runnable can capture only final locals, and upgradeInfo is reassigned above, so
			// a final copy is taken.
			final DiagnosticsItemUpgradeInfo capturedUpgradeInfo = upgradeInfo;
			
			// Each branch catches and logs its own exceptions, so a DVDB failure inside the
			// Runnable does not stop fill; only a false result from this call sets the locked
			// flag.
			if (!domainDataManager.safeExecuteDVDBRelatedCode(new Runnable()
			{
				@Override
				public void run()
				{
					if (isCodeLookupAccess)
					{
						Collection<VehicleModuleXRef> modules = selectedVehicle.getModules();
						VehicleModuleXRef moduleMatch = null;
						boolean foundMatch = false;
						
						// The first vehicle module whose id equals the selected item's module id
						// wins and supplies the full module name for display.
						for (VehicleModuleXRef currentModuleXRef : modules)
						{
							if (currentModuleXRef.getModule().getId().equals(dataToFill.getSelectedDiagnosticsItem().getModule().getId()))
							{
								// use the module's full name
								dataToFill.setModuleDisplay(currentModuleXRef.getName());
								
								moduleMatch = currentModuleXRef;
								foundMatch = true;
								break;
							}
						}
					
						try
						{
							DTCLookupModuleList moduleList = new DTCLookupModuleList();
							
							// Without a matching vehicle module the GLOBAL module is selected and
							// a fallback module text is shown instead.
							if (!foundMatch)
							{
								// no match in uscan db, still need to fill a module string so we use a fallback description
								moduleList.select(LeoVehicleModule.GLOBAL);
								dataToFill.setModuleDisplay(resources.getString(R.string.SID_HEADER_MODULE_FALLBACK));
							}
							else
							{
								// The module id must name a LeoVehicleModule constant; any
								// exception from here on is caught below and logged, leaving the
								// description and category unchanged.
								LeoVehicleModule leoModule = LeoVehicleModule.valueOf(moduleMatch.getModule().getId());
								moduleList.select(leoModule);
							}
							
							DTCLookup lookup = new DTCLookup(dataToFill.getSelectedDiagnosticsItem().getName());
							DTCs dtcs = lookup.get();
							
							if (dtcs != null)
							{
								List<DTCData> dtcList = dtcs.getDTCs();
								
								// Only the first DTC in the lookup result is used; a null or empty
								// list changes nothing.
								if (dtcList != null && dtcList.size() >= 1)
								{
									DTCData dtcData = dtcList.get(0);
									
									if (dtcData != null && dtcData.getDefinition() != null)
									{
										dataToFill.getSelectedDiagnosticsItem().setShortDescription(dtcData.getDefinitionWithFailureReason());
										
										// The selected item's category is replaced with the
										// generic or OEM key, depending on what the lookup
										// reports.
										if (dtcData.isGeneric())
											dataToFill.getSelectedDiagnosticsItem().setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_GENERIC"));
										else
											dataToFill.getSelectedDiagnosticsItem().setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_OEM"));
										
										LeoDTC secondaryCode = dtcData.getSecondaryCode();
										
										if (secondaryCode != null)
										{
											LeoDTCDisplayFormat format = secondaryCode.getDisplayFormat();
											
											// a secondary code with format NONE is not shown
											if (format != null && format != LeoDTCDisplayFormat.NONE)
												dataToFill.setSecondaryHeader(secondaryCode.getDisplayString());
										}
									}
								}
								
							}
						}
						catch (Exception e)
						{
							Log.e("UScan", "Error getting code connect information", e);
						}
					}
					else
					{
						try
						{
							loadCodeConnectData(dataToFill, capturedUpgradeInfo, resources);
						}
						catch (Exception e)
						{
							Log.e("UScan", "Error getting code connect information", e);
						}
					}
				}
			}))
			{
				dataToFill.setIsDVDBLocked(true);
			}	
		}
	}

	//PRIVATE METHODS - DATA LOAD
	@Override
	protected void maskData(Resources resources, DiagnosticsItemDataDomain.Data dataToFill, boolean showSecondaryHeader, boolean showTertiaryStateDescription, boolean showFreezeFrame)
	{
	}
	
	/**
	 * Replaces the selected item's PIDs with the stored ones, adds each to dataToFill and gives
	 * each a display pair of short name and value text.
	 */
	private void loadPIDData(Context context, DiagnosticsItemDataDomain.Data dataToFill, DiagnosticsItemStore diagnosticsItemManager, Resources resources)
	{
		DiagnosticsItem diagnosticsItem = dataToFill.getSelectedDiagnosticsItem();
		diagnosticsItem.setPIDs(diagnosticsItemManager.getDiagnosticsPIDs(diagnosticsItem));
		
		Collection<DiagnosticsItemPID> PIDs = diagnosticsItem.getPIDs();
		
		if (PIDs != null)
		{
			// The unit system is read once and applies to every PID in the loop.
			SharedPreferencesStore sharedPreferencesStore = SharedPreferencesStore.getStore(context);
			LeoConversionUnits units = sharedPreferencesStore.getSystemOfUnits();
			String freezeValueFormatString = resources.getString(R.string.SID_FORMAT_FREEZEFRAME_VALUE_UNITS);
			
			for (DiagnosticsItemPID PID : PIDs)
			{
				dataToFill.addPID(PID);
				
				PIDValueType valueType = PID.getValueType();
				String shortName = PID.getShortName();
				String data = PID.getEnglishValueString();
				String units2 = PID.getEnglishUnits();
				
				// English value and units are the default; only the METRIC setting switches both
				// together.
				if (units == LeoConversionUnits.METRIC)
				{
					data = PID.getMetricValueString();
					units2 = PID.getMetricUnits();
				}
				
				// ANALOG values pass value and units through the freeze-frame format string, while
				// every other value type shows the value string alone, without units.
				switch (valueType)
				{
					case ANALOG:
					{
						PID.setPIDDisplay(new BasicNameValuePair(shortName, String.format(freezeValueFormatString, data, units2)));
						break;
					}
					default:
					{
						PID.setPIDDisplay(new BasicNameValuePair(shortName, data));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Replaces the selected item's attributes with the stored ones before scanning them for
	 * display values.
	 */
	private void loadAttributeData(DiagnosticsItemDataDomain.Data dataToFill, DiagnosticsItemStore diagnosticsItemManager, Resources resources)
	{
		DiagnosticsItem diagnosticsItem = dataToFill.getSelectedDiagnosticsItem();
		diagnosticsItem.setAttributes(diagnosticsItemManager.getAttributes(diagnosticsItem));

		for (DiagnosticsItemAttribute attribute : diagnosticsItem.getAttributes())
			processAttribute(dataToFill, attribute);
	}
	
	/**
	 * Only CD_MODULE and CD_CODETYPEDISPLAY are used; if two attributes share one of these ids,
	 * the later one wins.
	 */
	private void processAttribute(DiagnosticsItemDataDomain.Data dataToFill, DiagnosticsItemAttribute attribute)
	{
		if (attribute.getDiagnosticsItemCategory().getId().equals("CD_MODULE"))
			dataToFill.setModuleDisplay(attribute.getValue());
		else if (attribute.getDiagnosticsItemCategory().getId().equals("CD_CODETYPEDISPLAY"))
			dataToFill.setStatusDisplay(attribute.getValue());
	}
		
	/**
	 * Builds up to four fix-level groups for the selected code from IdentifixFixes and adds the
	 * non-empty ones to dataToFill.
	 */
	private void loadCodeConnectData(DiagnosticsItemDataDomain.Data dataToFill, DiagnosticsItemUpgradeInfo upgradeInfo, Resources resources)
	{
		DiagnosticsItem diagnosticsItem = dataToFill.getSelectedDiagnosticsItem();
		
		// The top group uses the BOLD category and the other three use NORMAL.
		DiagnosticsItem topItem = new DiagnosticsItem();
		topItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
		topItem.setChildren(new ArrayList<DiagnosticsItem>());
		topItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("BOLD"));
		
		DiagnosticsItem frequentItem = new DiagnosticsItem();
		frequentItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
		frequentItem.setChildren(new ArrayList<DiagnosticsItem>());
		frequentItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("NORMAL"));
		
		DiagnosticsItem otherItem = new DiagnosticsItem();
		otherItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
		otherItem.setChildren(new ArrayList<DiagnosticsItem>());
		otherItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("NORMAL"));
		
		DiagnosticsItem invalidItem = new DiagnosticsItem();
		invalidItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
		invalidItem.setChildren(new ArrayList<DiagnosticsItem>());
		invalidItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("NORMAL"));
		
		if (upgradeInfo != null)
		{
			try
			{
				LeoDTC code = null;
				
				// A sub code id other than INVALID_CODE_ID selects a main and sub code; otherwise
				// a standard code is built from the code id alone.
				if (upgradeInfo.getSubCodeId() != DiagnosticsItemUpgradeInfo.INVALID_CODE_ID)
					code = new LeoMainSubDTC(upgradeInfo.getCodeId(), upgradeInfo.getSubCodeId(), LeoDTCDisplayFormat.valueOf(upgradeInfo.getCodeFormat()));
				else
					code = new LeoStandardDTC(upgradeInfo.getCodeId(), LeoDTCDisplayFormat.valueOf(upgradeInfo.getCodeFormat()));
				
				IdentifixFixes fixes = new IdentifixFixes(code);
				List<IdentifixFixLevel> fixLevels = fixes.getFixLevels();
				
				DiagnosticsItem temp = null;
	
				// Each fix level renames its group and appends its fix strings; if two levels
				// share an indicator, the later name wins and their children accumulate.
				for (IdentifixFixLevel fixLevel : fixLevels)
				{
					switch (fixLevel.getLevelIndicator())
					{
						case TOP:
						{
							temp = topItem;
							break;
						}
						case FREQUENT:
						{
							temp = frequentItem;
							break;
						}
						case OTHER:
						{
							temp = otherItem;
							break;
						}
						case INVALID:
						{
							temp = invalidItem;
							break;
						}
						default:
						{
							break;
						}
					}
					
					temp.setName(fixLevel.getLevelName().get());
					
					for (IdentifixFixString identifixFixString : fixLevel.getFixStrings())
					{
						DiagnosticsItem fixStringItem = identifixFixStringToDiagnosticsItem(identifixFixString); 
						temp.addChild(fixStringItem);
					}
				}
			}
			catch (LeoException leoException)
			{
				// An exception stops processing of the remaining levels, but groups already filled
				// are still added below.
				leoException.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Groups are added in top, frequent, other, invalid order, and empty ones are left out.
		if (topItem.getChildCount() > 0)
			dataToFill.addItem(topItem);

		if (frequentItem.getChildCount() > 0)
			dataToFill.addItem(frequentItem);

		if (otherItem.getChildCount() > 0)
			dataToFill.addItem(otherItem);
		
		if (invalidItem.getChildCount() > 0)
			dataToFill.addItem(invalidItem);
	}
	
	/**
	 * The description joins action and element with one space, so action "Replace" and element
	 * "sensor" give "Replace sensor".
	 */
	private DiagnosticsItem identifixFixStringToDiagnosticsItem(IdentifixFixString identifixFixString) throws LeoException
	{
		DiagnosticsItem item = new DiagnosticsItem();
		item.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
		item.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_GENERAL"));
		item.setShortDescription(identifixFixString.getAction().get() + " " + identifixFixString.getElement().get());
		
		return item;
	}
}
