/*
 * Fetches the service manifest with an HTTP GET that needs no authentication. The request
 * manifest's brand and version become URI parameters, and Gson parses the JSON reply into a
 * ServiceManifest. The parsed manifest also keeps the raw JSON and an absolute refresh time: the
 * current GMT time plus its TTL in days. The timeout is read from an integer resource, and
 * ManifestAlternateOperation reuses all of this under another id.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.ServiceManifest;
import com.belralix.uscan.util.UScanConvert;

public class ManifestOperation extends ServiceOperationAdapterBase<ServiceManifest, ServiceManifest> {

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000, which fits in an int. Because the field is long, the TTL
     * product in fillResult is done in long arithmetic.
     */
    private static long MILLISECONDS_IN_A_DAY = 1000 * 60 * 60 * 24;

    @Override
    public int getOperationTimeoutInSeconds(){

        // Read through the manager's context, so a manager must be set on this instance before the
        // timeout is asked for.
        int seconds = getManager().getContext().getResources().getInteger(R.integer.webclient_manifest_operation_timeout_seconds);

        return seconds;
    }

    @Override
    public boolean getIsAuthenticationRequired() {
        return false;
    }

    @Override
    public int getOperationId() {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<ServiceManifest, ServiceManifest> create() {
        return new ManifestOperation();
    }

    @Override
    public ServiceOperationAdapter.OperationType getOperationType() {
        return ServiceOperationAdapter.OperationType.HTTP_GET;
    }

    @Override
    protected ServiceOperationResult<ServiceManifest> initializeOperationResult() {
        
        ServiceOperationResult<ServiceManifest> result = new ServiceOperationResult<ServiceManifest>();
        result.setData(new ServiceManifest());
        return result;
    }

    @Override
    protected void buildParameters(ServiceOperationUriBuilder ub, ServiceOperationParameters<ServiceManifest> parameters) throws ServiceOperationException {

        Resources resources = parameters.getContext().getResources();
        // Brand and version come from the request manifest, while the names of their URI
        // parameters come from string resources.
        ServiceManifest manifestRequest = parameters.getParameters();

        ub.addUriParameter(resources.getString(R.string.webclient_parameter_manifest_brand), manifestRequest.getBrand());
        ub.addUriParameter(resources.getString(R.string.webclient_parameter_manifest_version), manifestRequest.getVersion());
    }

    @Override
    protected void fillResult(String responseJSON, ServiceOperationResult<ServiceManifest> result, Gson gson) throws ServiceOperationException {

        ServiceManifest manifest = gson.fromJson(responseJSON, ServiceManifest.class);

        //the TTL gives the number of days until the manifest should be refreshed
        long manifestRefreshInGMT = UScanConvert.currentDateInGMT().getTime() + (MILLISECONDS_IN_A_DAY * manifest.getTTL());

        // The raw response text is kept on the manifest next to the fields parsed from it.
        manifest.setJSON(responseJSON);
        manifest.setManifestRefreshInGMT(manifestRefreshInGMT);

        result.setData(manifest);
    }

    public static int getId() {
        
        return R.string.webclient_operation_key_manifest;
    }
}
