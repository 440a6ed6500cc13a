/*
 * Fills a diagnostics data domain with the results of a vehicle's quick check. fill picks the
 * activity log entry, falling back to the vehicle's last quick-check entry, and branches on its
 * result state: it leaves the data untouched, marks the check as running, or hands the entry's
 * diagnostics item to loadQuickcheckData. That method sorts the item's stored children into
 * grouping items by category id and builds MIL status rows from the IM attributes. It then adds
 * the groups to dataToFill in a fixed order and finally swaps every flattened item's category for
 * the store's category with the same key.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickCheckAdapter extends DesiredDestinationAdapter
{
	//CTOR
	public QuickCheckAdapter()
	{
		
	}
	
	//PUBLIC METHODS
	@Override
	public void fill(Context context, Map<String, String> queryParameters, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemManager, Resources resources, DiagnosticsItemDataDomain.Data dataToFill) throws Exception
	{
		// A selected entry takes priority; the vehicle's last quick-check entry is used only when
		// none is selected, and it is written back so later reads of dataToFill see the same
		// entry.
		ActivityLogEntry activityLogEntry = dataToFill.getSelectedActivityLogEntry();
		
		if (activityLogEntry == null)
		{
			activityLogEntry = dataToFill.getSelectedVehicle().getLastLogQuickCheckLogEntry();
			dataToFill.setSelectedActivityLogEntry(activityLogEntry);
		}
		
		// no log entry yet
		if (activityLogEntry != null)
		{		
			// NotComplete and Error both leave dataToFill unchanged, Scanning only sets the
			// running flag, and any other state loads the item tree.
			ActivityLogEntry.LogEntryResultState resultState = activityLogEntry.getLogEntryResultState();
			
			// these are the aborted or error cases; in them we fall out of here 
			// without any log item added to the data domain
			if (resultState == ActivityLogEntry.LogEntryResultState.NotComplete)
			{
			}
			else if (resultState == ActivityLogEntry.LogEntryResultState.Error)
			{
			}
			// the quickcheck is still running
			else if (resultState == ActivityLogEntry.LogEntryResultState.Scanning)
			{
				dataToFill.setIsRunningOnSelectedVehicle(true);
			}
			else
			{
				// A finished entry without a diagnostics item adds nothing to the domain.
				DiagnosticsItem diagnosticsItem = activityLogEntry.getDiagnosticsItem();
				
				if (diagnosticsItem != null)
					loadQuickcheckData(dataToFill, diagnosticsItemManager, diagnosticsItem, resources);
			}
		}
	}
	
	//PRIVATE METHODS
	private void loadQuickcheckData(DiagnosticsItemDataDomain.Data dataToFill, DiagnosticsItemStore diagnosticsItemStore, DiagnosticsItem rootItem, Resources resources)
	{
		// Each grouping header gets an empty child list so addChild works, and a category whose id
		// is the key that the loop below matches children against.
		DiagnosticsItem imAttributes = new DiagnosticsItem();
		imAttributes.setName(resources.getString(R.string.SID_HEADER_IM_MONITORS));
		imAttributes.setChildren(new ArrayList<DiagnosticsItem>());
		imAttributes.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_IM_SUMMARY"));
		
		DiagnosticsItem oemCodes = new DiagnosticsItem();
		oemCodes.setName(resources.getString(R.string.SID_HEADER_OEM_CODES));
		oemCodes.setChildren(new ArrayList<DiagnosticsItem>());
		oemCodes.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_OEM"));
		
		DiagnosticsItem genericCodes = new DiagnosticsItem();
		genericCodes.setName(resources.getString(R.string.SID_HEADER_GENERIC_CODES));
		genericCodes.setChildren(new ArrayList<DiagnosticsItem>());
		genericCodes.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_GENERIC"));
		
		// No stored child is matched to this group directly; it is filled only from IM_MILSTATE
		// attributes of IM summary children.
		DiagnosticsItem milAttribute = new DiagnosticsItem();
		milAttribute.setName(resources.getString(R.string.SID_HEADER_MIL_STATUS));
		milAttribute.setChildren(new ArrayList<DiagnosticsItem>());
		milAttribute.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_CAT_KEY_MILSTATE"));

		List<DiagnosticsItem> children = diagnosticsItemStore.getChildren(rootItem);
		
		// Children whose category id matches none of the IM, OEM or generic keys are not added to
		// any group.
		for (DiagnosticsItem item : children)
		{
			String categoryId = item.getDiagnosticsItemCategory().getId();
			
			if (categoryId.equals(imAttributes.getDiagnosticsItemCategory().getId()))
			{
				imAttributes.addChild(item);
				
				List<DiagnosticsItemAttribute> attributes = diagnosticsItemStore.getAttributes(item);
				DiagnosticsItemAttribute milAvailable = null;
				
				// Only the first IM_MILSTATE attribute of each IM child is used, so each IM child
				// that has one adds exactly one MIL row; two such children give two rows.
				for (DiagnosticsItemAttribute attribute : attributes)
				{
					if (attribute.getDiagnosticsItemCategory().getId().equals("IM_MILSTATE"))
					{
						milAvailable = attribute;
						break;
					}
				}
				
				if (milAvailable != null)
				{
					DiagnosticsItem customDiagnosticsItem = diagnosticsItemAttributeToCustomDiagnosticsItem(milAvailable);
					milAttribute.addChild(customDiagnosticsItem);
					
					// parseBoolean is true only for "true" in any letter case, so "TRUE" gives the
					// yellow ON row while "1", an empty value or null gives the grey OFF row.
					if (Boolean.parseBoolean(milAvailable.getValue()))
					{
						customDiagnosticsItem.setTemporaryResourceId(R.drawable.led_yellow);
						// The attribute value that became the name in the helper is replaced here
						// by the ON or OFF label.
						customDiagnosticsItem.setName(resources.getString(R.string.SID_MSG_ON));
					}
					else
					{
						customDiagnosticsItem.setTemporaryResourceId(R.drawable.led_grey);
						customDiagnosticsItem.setName(resources.getString(R.string.SID_MSG_OFF));
					}
				}
			}
			else if (categoryId.equals(oemCodes.getDiagnosticsItemCategory().getId()))
			{
				oemCodes.addChild(item);
			}
			else if (categoryId.equals(genericCodes.getDiagnosticsItemCategory().getId()))
			{
				genericCodes.addChild(item);
			}
		}
		
		//have items for mil, imatts, generic and manufacturer codes
		//order of display should be mil, imatts, generic then manufacturer
		
		//mil
		if (milAttribute.getChildCount() > 0)
			dataToFill.addItem(milAttribute);
		
		//imatts
		if (imAttributes.getChildCount() > 0)
			dataToFill.addItem(imAttributes);
		
		//generic/manufacturer
		if (genericCodes.getChildCount() == 0)
			genericCodes.addChild(createPlaceholderItem(resources));
		
		// Generic and OEM groups are always shown, with a placeholder row when empty, while the
		// MIL and IM groups appear only when they have children; the order of the addItem calls is
		// the display order.
		if (oemCodes.getChildCount() == 0)
			oemCodes.addChild(createPlaceholderItem(resources));
		
		dataToFill.addItem(genericCodes);
		dataToFill.addItem(oemCodes);
		
		// Runs after every addItem so it reaches headers, placeholders and children alike; the
		// local categories created above are replaced by the store's category for the same key.
		for (DiagnosticsItem item : dataToFill.getFlatDiagnosticsItems())
		{
			DiagnosticsItemCategory category = item.getDiagnosticsItemCategory();
			category = diagnosticsItemStore.getCategoryByKey(category.getId());
			
			item.setDiagnosticsItemCategory(category);
		}
	}
	
	/**
	 * The placeholder shows the no-codes-found text and uses the Custom destination.
	 */
	private DiagnosticsItem createPlaceholderItem(Resources resources)
	{
		DiagnosticsItem item = new DiagnosticsItem(resources.getString(R.string.SID_MSG_NO_CODES_FOUND), "", DiagnosticsNavigationEvent.DesiredDestination.Custom);
		
		return item;
	}
	
	/**
	 * The attribute value becomes the item's name; the caller overwrites it with an ON or OFF
	 * label.
	 */
	private DiagnosticsItem diagnosticsItemAttributeToCustomDiagnosticsItem(DiagnosticsItemAttribute attribute)
	{
		DiagnosticsItem item = new DiagnosticsItem(attribute.getValue(), "", DiagnosticsNavigationEvent.DesiredDestination.Custom);
		
		return item;
	}
}
