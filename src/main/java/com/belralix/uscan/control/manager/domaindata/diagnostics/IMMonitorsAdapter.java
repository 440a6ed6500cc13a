/*
 * Fills the page with the children of the selected diagnostics item, as read from the diagnostics
 * item store.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.Map;

/**
 * The I/M readiness monitors of a Quick Check: the children of its stored summary item.
 */
public class IMMonitorsAdapter extends DesiredDestinationAdapter {

    @Override
    public void fill(Context ctx, Map<String,String> userActions, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemStore,
                     Resources resources, DiagnosticsItemDataDomain.Data data) throws Exception {
        // Children are added in the order the store returns them. When the selected item has no
        // children, the page gets no rows.
        for (DiagnosticsItem monitor : diagnosticsItemStore.getChildren(data.getSelectedDiagnosticsItem())) {
            data.addItem(monitor);
        }
    }
}
