package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;

import java.util.Map;

/**
 * The code lookup page of a module: nothing to load, but the module decides which purchase the
 * lookup needs.
 */
public class CodeLookupAdapter extends DesiredDestinationAdapter {

    @Override
    public void fill(Context ctx, Map<String,String> userActions, DomainDataManager domainDataManager, DiagnosticsItemStore diagnosticsItemStore,
                     Resources resources, DiagnosticsItemDataDomain.Data data) throws Exception {
    }

    @Override
    protected boolean useModuleForRootItemLicenseCheck() {
        return true;
    }
}
