/*
 * Variant of ManifestOperation that keeps its timeout, GET request building and response handling,
 * and differs only in its operation id and in create() producing this subclass.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.entity.ServiceManifest;

public class ManifestAlternateOperation extends ManifestOperation {

    @Override
    public int getOperationId() {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<ServiceManifest, ServiceManifest> create() {
        return new ManifestAlternateOperation();
    }

    public static int getId() {
        
        return R.string.webclient_operation_key_manifestalternate;
    }
}
