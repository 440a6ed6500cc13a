/*
 * Builds a fixed diagnostics menu of four entries. Each entry has a title from string resources
 * and the navigation destination it leads to. Nothing is read from the store, the vehicle or
 * userActions.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.Map;

/**
 * The diagnostics menu: read codes (with Quick Check), erase codes, code lookup and live data.
 */
public class RootAdapter extends DesiredDestinationAdapter {

    @Override
    public void fill(Context ctx, Map<String,String> userActions, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemStore,
                     Resources resources, DiagnosticsItemDataDomain.Data data) throws Exception {
        // Entries go into data in this order. Every entry passes an empty second argument, so only
        // the title and destination differ.
        data.addItem(new DiagnosticsItem(resources.getString(R.string.SID_HEADER_READ_CODES), "", DesiredDestination.ReadCodes));
        data.addItem(new DiagnosticsItem(resources.getString(R.string.SID_HEADER_ERASE_CODES), "", DesiredDestination.EraseCodes));
        // The code lookup entry leads to DesiredDestination.ModuleLookup.
        data.addItem(new DiagnosticsItem(resources.getString(R.string.SID_HEADER_CODE_LOOKUP), "", DesiredDestination.ModuleLookup));
        data.addItem(new DiagnosticsItem(resources.getString(R.string.SID_HEADER_LIVE_DATA), "", DesiredDestination.DataStream));
    }
}
