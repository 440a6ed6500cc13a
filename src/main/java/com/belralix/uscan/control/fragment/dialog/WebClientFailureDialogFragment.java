package com.belralix.uscan.control.fragment.dialog;

import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationResult;

/**
 * Single-button dialog telling the user why a web service call failed.
 */
public class WebClientFailureDialogFragment extends UScanSingleButtonAlertDialogFragment
{
    public void setServiceOpsFailureReason(ServiceOperationResult.ServiceOperationFailureReason reason)
    {
        switch (reason)
        {
            case Adapter:
                setMessageResourceId(R.string.SID_MSG_WEBCLIENT_FAILURE_ADAPTER);
                break;
            case Manifest:
                setMessageResourceId(R.string.SID_MSG_WEBCLIENT_FAILURE_MANIFEST);
                break;
            case Security:
                setMessageResourceId(R.string.SID_MSG_WEBCLIENT_FAILURE_SECURITY);
                break;
            default:
                // Network, and a failure with no known reason, read as no connection.
                setMessageResourceId(R.string.SID_MSG_WEBCLIENT_FAILURE_NETWORK);
                break;
        }
    }
}
