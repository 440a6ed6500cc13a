package com.belralix.uscan.control.webclient.serviceoperation;

import com.belralix.uscan.R;

/**
 * Same request and parsing as ManifestOperation, but under a different operation id.
 */
public class ManifestAlternateOperation extends ManifestOperation {

    @Override
    public int getOperationId() {
        return getId();
    }

    public static int getId() {
        
        return R.string.webclient_operation_key_manifestalternate;
    }
}
