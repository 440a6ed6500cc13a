/*
 * Acts as the web client's ServiceOperationInfoProvider, supplying endpoints, request parameters
 * and authentication state to a ServiceOperationManager. initialize must run first. It stores the
 * manager, registers a delegate for the white-list operation, and loads the cached service
 * manifest JSON from SharedPreferencesStore, or builds a seed manifest from resources. The manager
 * reports manifest and login results back through the set...Results methods. These update the
 * in-memory manifest, the saved JSON, the token, and the out-of-date and authentication-needed
 * flags that the manager reads. The white-list delegate writes the returned VCIs into DeviceStore
 * and records that the operation has run.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationInfoProvider;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AuthenticationCredentials;
import com.belralix.uscan.control.webclient.entity.AuthenticationToken;
import com.belralix.uscan.control.webclient.entity.ServiceManifest;
import com.belralix.uscan.control.webclient.entity.WhiteListResponse;
import com.belralix.uscan.control.webclient.serviceoperation.GetWhiteListedVcisOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LoginOperation;
import com.belralix.uscan.control.webclient.serviceoperation.ManifestAlternateOperation;
import com.belralix.uscan.control.webclient.serviceoperation.ManifestOperation;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.util.UScanConvert;

import java.util.Date;

/**
 * Maintains serialized information about backend services.
 * The caller is responsible for refreshing the object once the backend services have been updated.
 *
 */
public class ServiceOperationInfoCache implements ServiceOperationInfoProvider {

    /**
     * The instance returned here has null fields until initialize is called, and most methods
     * dereference mManager or mInfoCache.
     */
    public static synchronized ServiceOperationInfoCache getCache() {
        if(oSingleton == null) {
            oSingleton = new ServiceOperationInfoCache();
        }
        return oSingleton;
    }

    /**
     * Order matters: mPrefsStore must be set before refreshFromPreferences, which reads from it.
     */
    public void initialize(ServiceOperationManager manager) {
        mManager = manager;
        mManager.registerDelegate(mGetWhiteListDelegate);
        mPrefsStore = SharedPreferencesStore.getStore(mManager.getContext());
        refreshFromPreferences();
    }

    @Override
    public boolean getHasWhiteListOperationExecuted() {
        return mHasWhiteListOperationExecuted;
    }

    // This returns a 3-tuple containing:
    // x = name of the operation
    // y = the base URI for the operation
    // z = the URI relative to the base URI
    @Override
    public GenericTriple<String,String,String> getServiceOperationInfo(int serviceOperationKey) {
        Context context = mManager.getContext();
        Resources resources = context.getResources();

        GenericTriple<String, String, String> retTriple = null;
        // Both manifest operations take their URIs from resources, since they fetch the manifest
        // that the last branch reads its URIs from.
        if(serviceOperationKey == ManifestOperation.getId()) {
            // special case for manifest operations because the URI is configurable
            String baseURI = resources.getString(R.string.webclient_manifest_base_uri);
            retTriple = new GenericTriple<>(resources.getString(R.string.webclient_operation_key_manifest),
                    baseURI,
                    resources.getString(R.string.webclient_manifest_operation_uri));
        } else if (serviceOperationKey == ManifestAlternateOperation.getId()) {
        	// special case for manifest operations because the URI is configurable
            String baseURI = resources.getString(R.string.webclient_manifestalternate_base_uri);
            retTriple = new GenericTriple<>(resources.getString(R.string.webclient_operation_key_manifestalternate),
                    baseURI,
                    resources.getString(R.string.webclient_manifestalternate_operation_uri));        
        } else {
            // default to info reported by the manifest
            String operationKey = resources.getString(serviceOperationKey);
            // The key is a string resource id. It is resolved to the operation name, and that name
            // is then looked up in the manifest's URI map.
            retTriple = new GenericTriple<>(operationKey, mInfoCache.getBaseUri(), mInfoCache.getURIMappings().get(operationKey));
        }
        return retTriple;
    }

    @Override
    public boolean getIsInfoOutOfDate() {
        return mIsManifestOutOfDate;
    }

    @Override
    public void refresh() {
        refreshFromPreferences();
    }

    /**
     * Resets all three flags on every call. A refresh therefore marks authentication as needed
     * again and clears the white-list-executed flag, while mToken itself is kept.
     */
    private void refreshFromPreferences() {
        Context context = mManager.getContext();
        Resources resources = context.getResources();
        mHasWhiteListOperationExecuted = false;
        mIsManifestOutOfDate = false;
        mIsAuthenticationNeeded = true;
        mVersionSeed = resources.getString(R.string.webclient_manifest_versionSeed);
        mConfiguredBrand = resources.getString(R.string.webclient_manifest_brand);
        long refreshTime = mPrefsStore.getServiceManifestRefreshDate();
        // -1 means no refresh date was stored, which counts as out of date.
        if(refreshTime == -1) {
            mIsManifestOutOfDate = true;
        } else {
            Date currentTime = UScanConvert.currentDateInGMT();
            // The stored value is a GMT time in milliseconds. Once the current time reaches it the
            // manifest is stale; for example, a stored 1000 against a current 1000 marks it out of
            // date.
            if(currentTime.getTime() >= refreshTime) {
                mIsManifestOutOfDate = true;
            }
        }
        String manifestStringData = mPrefsStore.getServiceManifest();
        if(manifestStringData == null) {
            // With no cached JSON, a placeholder manifest carries only the brand and version seed
            // from resources.
            mInfoCache = new ServiceManifest();
            mInfoCache.setBrand(mConfiguredBrand);
            mInfoCache.setVersion(mVersionSeed);
        } else {
            mInfoCache = mManager.getEntityBootstrapper().getGson().fromJson(manifestStringData, ServiceManifest.class);
            try {
                // An app version that differs from the one stored with the cached manifest forces
                // a manifest refresh.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String currentVersion = pInfo.versionName;
                String cachedVersion = mPrefsStore.getServiceManifestAppVersion();
                if(! currentVersion.equals(cachedVersion)) {
                    mIsManifestOutOfDate = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveToPreferences(String manifestJson, long refreshTime) {
        // Persists the JSON and its refresh deadline together in one call.
        mPrefsStore.setServiceManifest(manifestJson, refreshTime);
    }

    @Override
    public String getBrand() {
        return mInfoCache.getBrand();
    }
    
    public String getCarIntellOffersUri() {
    	return mInfoCache.getCarIntellOffersUri();
    }

    @Override
    public String getCurrentVersion() {
        return mInfoCache.getVersion();
    }

    @Override
    public String getToken() {
        return mToken.getToken();
    }

    @Override
    public int getManifestOperationId() {
        return ManifestOperation.getId();
    }
    
    @Override
    public int getAlternateManifestOperationId()
    {
    	return ManifestAlternateOperation.getId();
    }

    @Override
    public int getAuthenticationOperationId() {
        return LoginOperation.getId();
    }

    @Override
    public Object getManifestOperationParameters() {
        // Built from the brand and version of the cached manifest, or of the seed manifest.
        ServiceManifest request = new ServiceManifest();
        request.setBrand(getBrand());
        request.setVersion(getCurrentVersion());

        return request;
    }

    @Override
    public Object getAlternateManifestOperationParameters() {
    	// Same request body; the alternate manifest request differs only in the endpoint returned
    	// by getServiceOperationInfo.
    	return getManifestOperationParameters();
    }

    @Override
    public Object getAuthenticationOperationParameters() {
        // The device id comes from the stored install id; the application id and the private key
        // are literal strings here.
        AuthenticationCredentials request = new AuthenticationCredentials();
        request.setApplicationId("YOUR_APPLICATION_ID");
        request.setDeviceId(mPrefsStore.getApplicationInstallId());
        request.setPrivateKey("YOUR_PRIVATE_KEY");

        return request;
    }

    @Override
    public void setManifestOperationResults(ServiceOperationResult<?> results) {
        // Results that did not complete are ignored, so the previous manifest and out-of-date flag
        // stay as they were. On completion the new manifest is saved before it replaces the
        // in-memory copy.
        if(results.getResultState() == ServiceOperationResult.ResultState.Completed) {
            ServiceManifest info = (ServiceManifest) results.getData();
            saveToPreferences(info.getJSON(), info.getManifestRefreshInGMT());
            mInfoCache = info;
            mIsManifestOutOfDate = false;
        }
    }

    @Override
    public void setAuthenticationOperationResults(ServiceOperationResult<?> results) {
        // A completed result with a null or empty token leaves authentication needed; results that
        // did not complete change nothing.
        if (results.getResultState() == ServiceOperationResult.ResultState.Completed) {
            mToken = (AuthenticationToken) results.getData();
            if(mToken != null && mToken.getToken() != null && mToken.getToken().length() > 0)
            {
                mIsAuthenticationNeeded = false;
            }
            else
            {
                mIsAuthenticationNeeded = true;
            }
        }
    }

    @Override
    public void invalidateToken() {
        // Replaced with an empty token rather than null, so getToken still has an object to read
        // from.
        mToken = new AuthenticationToken();
        mIsAuthenticationNeeded = true;
    }

    @Override
    public boolean getIsAuthenticationNeeded() {
        return mIsAuthenticationNeeded;
    }

    private GetWhiteListOperationDelegate mGetWhiteListDelegate = new GetWhiteListOperationDelegate();

    /**
     * Registered with the manager in initialize; it handles results for the white-list operation
     * id it reports.
     */
    private class GetWhiteListOperationDelegate implements ServiceOperationManager.ServiceOperationManagerDelegate
    {
        @Override
        public int getServiceOperationId()
        {
            return GetWhiteListedVcisOperation.getId();
        }

        @Override
        public void notify(ServiceOperationResult<?> results, boolean executionSucceeded)
        {
            // The executed flag is set after any successful execution, even when the result state
            // is not Completed and the device white list is left unchanged.
            if(executionSucceeded)
            {
                if(results.getResultState() == ServiceOperationResult.ResultState.Completed)
                {
                    WhiteListResponse response = (WhiteListResponse) results.getData();
                    DeviceStore.getDeviceStore(mManager.getContext()).replaceWhiteList(response.getWhiteListedVCIs());
                }
                mHasWhiteListOperationExecuted = true;
            }
        }

        @Override
        public void notify(ServiceOperationAdapter<?, ?> adapter,
                boolean executionSucceeded) {
            // NO-OP
        }
    }

    private static ServiceOperationInfoCache oSingleton;
    private ServiceManifest mInfoCache;
    /**
     * Not null from the start, so getToken can be called before any login result arrives.
     */
    private AuthenticationToken mToken = new AuthenticationToken();
    private ServiceOperationManager mManager;
    private SharedPreferencesStore mPrefsStore;
    private String mVersionSeed;
    private String mConfiguredBrand;
    private boolean mIsManifestOutOfDate;
    private boolean mIsAuthenticationNeeded;
    private boolean mHasWhiteListOperationExecuted;
}
