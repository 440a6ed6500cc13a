/*
 * Serves as the base activity for the app's screens. On creation it either redirects to
 * SplashActivity, when the image cache is not initialized, or builds one reusable non-cancelable
 * progress dialog and picks up the shared ConnectionManager. The connection delegate is added in
 * onResume and removed in onPause, so connection events are turned into dialogs only while the
 * activity is resumed. The helper methods build dialog fragments and show them through the support
 * fragment manager under a tag the caller gives. Accepting the VSA-light prompt after an erase
 * opens the progress dialog and starts calibration, and calibration completion closes it; sharing
 * results come back through onActivityResult.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.IndeterminateProgressDialogFragment;
import com.belralix.uscan.control.fragment.dialog.PowerManagementDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.fragment.dialog.WebClientFailureDialogFragment;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.util.UScanImageLoader;

/**
 * Subclasses must let onCreate take its else branch before using the dialog or connection helpers,
 * because progressDialog, connectionManager and the delegate are assigned only there.
 */
public class UScanActivityBase extends LocalFileInterfaceFragmentActivity
{
    /**
     * One instance is reused for every open and close, so a message set by one call stays on it
     * until another call or closeAndResetProgressDialog replaces it.
     */
    protected IndeterminateProgressDialogFragment progressDialog;
    /**
     * Non-null while a power dialog created here is in use. showPowerManagementDialogFragment
     * treats it as an "already showing" flag, and cleanUpPowerManagementDialog sets it back to
     * null.
     */
    protected PowerManagementDialogFragment powerManagementDialog;
    protected ConnectionManager connectionManager;
    /**
     * Written only by the open and close methods below, which set it just before showing or
     * dismissing.
     */
    protected boolean isProgressDialogOpen;
    /**
     * Created in onCreate and added to or removed from connectionManager as the activity resumes
     * and pauses.
     */
    private UScanActivityBaseConnectionDelegate connectionManagerListener;

    /**
     * Fragment tags under which the matching dialogs are shown through the support fragment
     * manager.
     */
    protected static final String PROGRESS_INDICATOR_DIALOG_TAG = "PROGRESS_INDICATOR_DIALOG_TAG";
    protected static final String SCAN_FAILURE_DIALOG_TAG = "SCAN_FAILURE_DIALOG_TAG";
    protected static final String VSA_LIGHT_DIALOG_TAG = "VSA_LIGHT_DIALOG_TAG";
    protected static final String ADD_VEHICLE_DIALOG_TAG = "ADD_VEHICLE_DIALOG_TAG";
    protected static final String POWER_MANAGEMENT_DIALOG_TAG = "POWER_MANAGEMENT_DIALOG_TAG";

    /**
     * Request code that wasActivityResultHandled compares against; callers can read it through
     * getSharingRequestCode.
     */
    public static final int SHARING_REQUEST_CODE = 0x00001e61;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("UScan","UScanActivityBase.onCreate: "+this);

        // SplashActivity is excluded so that it cannot redirect to itself. Every other activity is
        // replaced by SplashActivity and finished, and none of the fields below is set on that
        // path.
        if(!UScanImageLoader.isCacheInitialized() && !(this instanceof SplashActivity))
        {
            Log.d("UScan","UScanActivityBase.onStart with invalid static memory state.  Starting SplashActivity.");
            Intent i = new Intent(this, SplashActivity.class);
            // CLEAR_TOP together with NEW_TASK starts SplashActivity at the top of the task
            // instead of above the current screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        else {
            progressDialog = new IndeterminateProgressDialogFragment();
            progressDialog.setCancelable(false);

            connectionManager = ConnectionManager.getManager(this);
            connectionManagerListener = new UScanActivityBaseConnectionDelegate(this);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Log.d("UScan","UScanActivityBase.onStart: "+this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the add and remove calls paired on
        // the same delegate instance.
        connectionManager.addDelegate(connectionManagerListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionManager.removeDelegate(connectionManagerListener);
    }

    /**
     * Passes 0 as the resource id to clear any id left by an earlier call, but any string set by
     * the String overload stays on the dialog.
     */
    public void openProgressDialog()
    {
        isProgressDialogOpen = true;
        progressDialog.setMessageResourceId(0);
        progressDialog.show(getSupportFragmentManager(), PROGRESS_INDICATOR_DIALOG_TAG);
    }

    public void openProgressDialog(int messageResourceId)
    {
        isProgressDialogOpen = true;
        progressDialog.setMessageResourceId(messageResourceId);
        progressDialog.show(getSupportFragmentManager(), PROGRESS_INDICATOR_DIALOG_TAG);
    }

    /**
     * Any resource id set by an earlier call stays in place; closeAndResetProgressDialog clears
     * both the id and the string.
     */
    public void openProgressDialog(String messageToDisplay)
    {
        isProgressDialogOpen = true;
        progressDialog.setMessageString(messageToDisplay);
        progressDialog.show(getSupportFragmentManager(), PROGRESS_INDICATOR_DIALOG_TAG);
    }

    public void closeProgressDialog()
    {
        isProgressDialogOpen = false;
        progressDialog.dismiss();
    }
    /**
     * Close and reset all the progress dialog attributes to avoid side effects
     * **/
    public void closeAndResetProgressDialog(){
    	// Closes first, then clears both message fields, so the next openProgressDialog starts
    	// without an old id or string.
    	closeProgressDialog();
    	progressDialog.setMessageResourceId(0);
    	progressDialog.setMessageString(null);
    }
    
    /**
     * A new fragment is built on each call, so several of these dialogs can be shown at once under
     * different tags.
     */
    public void showSingleButtonDialog(int messageId, String tag, UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener listener)
    {
        UScanSingleButtonAlertDialogFragment singleButtonDialog = new UScanSingleButtonAlertDialogFragment();
        singleButtonDialog.setMessageResourceId(messageId);
        singleButtonDialog.setDialogListener(listener);
        singleButtonDialog.show(getSupportFragmentManager(), tag);
    }

    public void showSingleButtonDialog(String messageString, String tag, UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener listener)
    {
        UScanSingleButtonAlertDialogFragment singleButtonDialog = new UScanSingleButtonAlertDialogFragment();
        singleButtonDialog.setMessageString(messageString);
        singleButtonDialog.setDialogListener(listener);
        singleButtonDialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * The two shorter overloads default to the two-button style.
     */
    public void showAcceptDeclineDialog(int messageId, String tag, UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener listener) {
        showAcceptDeclineDialog(messageId, tag, listener, true);
    }

    public void showAcceptDeclineDialog(String messageString, String tag, UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener listener)
    {
        showAcceptDeclineDialog(messageString, tag, listener, true);
    }

    public void showAcceptDeclineDialog(int messageId, String tag, UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener listener, boolean twoButtonStyle)
    {
        UScanAcceptDeclineDialogFragment acceptDeclineDialog = new UScanAcceptDeclineDialogFragment();
        acceptDeclineDialog.setDialogListener(listener);
        acceptDeclineDialog.setMessageResourceId(messageId);
        acceptDeclineDialog.setCancelable(true);
        // Inverts the flag: twoButtonStyle true gives setSingleButtonStyle(false), and false gives
        // a single button.
        acceptDeclineDialog.setSingleButtonStyle(!twoButtonStyle);
        acceptDeclineDialog.show(getSupportFragmentManager(), tag);
    }

    public void showAcceptDeclineDialog(String messageString, String tag, UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener listener, boolean twoButtonStyle)
    {
        UScanAcceptDeclineDialogFragment acceptDeclineDialog = new UScanAcceptDeclineDialogFragment();
        acceptDeclineDialog.setDialogListener(listener);
        acceptDeclineDialog.setMessageString(messageString);
        acceptDeclineDialog.setCancelable(true);
        acceptDeclineDialog.setSingleButtonStyle(!twoButtonStyle);
        acceptDeclineDialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * Null button strings leave the dialog's own labels in place. hideEditText true hides the text
     * field, while false leaves the setter uncalled. The dialog is not cancelable, so it closes
     * only through its buttons.
     */
    public void showAcceptDeclineDialogWithOptEditTextAndCustomButtons(String messageString,String headerString,String messageEditText,
    		String acceptButtonString,String cancelButtonString,String tag,UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText listener,boolean hideEditText)
    {
        UScanAcceptDeclineDialogFragment acceptDeclineDialog = new UScanAcceptDeclineDialogFragment();
        acceptDeclineDialog.setEventListenerEditText(listener);
        acceptDeclineDialog.setMessageString(messageString);
        acceptDeclineDialog.setCustomEditTextStyle(true);

        acceptDeclineDialog.setMessageHeaderString(headerString);
        acceptDeclineDialog.setMessageEditTextString(messageEditText);

        if(cancelButtonString!=null){
        	acceptDeclineDialog.setButtonTwoString(cancelButtonString);
        }
        if(acceptButtonString!=null) {
        	acceptDeclineDialog.setButtonOneString(acceptButtonString);
        }
        
        if(hideEditText){
        	acceptDeclineDialog.setHideEditTextView(true);
        }
        acceptDeclineDialog.setCancelable(false);
        acceptDeclineDialog.show(getSupportFragmentManager(), tag);
    }
    
    /**
     * Same setup as the method above, but it has no accept-label override and no option to hide
     * the text field; cancelText replaces only the second button's label.
     */
    public void showAcceptDeclineDialogWithEditText(String messageString,String headerString,String messageEditText,String cancelText,String tag,UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText listener)
    {
        UScanAcceptDeclineDialogFragment acceptDeclineDialog = new UScanAcceptDeclineDialogFragment();
        acceptDeclineDialog.setEventListenerEditText(listener);
        acceptDeclineDialog.setMessageString(messageString);
        acceptDeclineDialog.setCustomEditTextStyle(true);

        acceptDeclineDialog.setMessageHeaderString(headerString);
        acceptDeclineDialog.setMessageEditTextString(messageEditText);
        
        if(cancelText!=null){
        	acceptDeclineDialog.setButtonTwoString(cancelText);
        }
        
        acceptDeclineDialog.setCancelable(false);
        acceptDeclineDialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * The task description is put into the format string. For example, a format "Cancel %s?" with
     * the description "scan" gives "Cancel scan?", which is shown in a two-button dialog.
     */
    public void showCancelActiveTaskDialog(int messageFormatId, int activeTaskDescriptionId,  String tag, UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener listener)
    {
        Resources r = getResources();

        String messageFormatString = r.getString(messageFormatId);
        String activeTaskDescription = r.getString(activeTaskDescriptionId);
        showAcceptDeclineDialog(String.format(messageFormatString, activeTaskDescription), tag, listener);
    }

    /**
     * Builds the message the same way as showCancelActiveTaskDialog, but shows it with one button
     * and no listener.
     */
    public void showTaskUnavailableDialog(int messageFormatId, int activeTaskDescriptionId,  String tag)
    {
        Resources r = getResources();

        String messageFormatString = r.getString(messageFormatId);
        String activeTaskDescription = r.getString(activeTaskDescriptionId);
        showSingleButtonDialog(String.format(messageFormatString, activeTaskDescription), tag, null);
    }

    public void showWebClientFailureDialogFragment(ServiceOperationResult.ServiceOperationFailureReason reason, String tag)
    {
        WebClientFailureDialogFragment f = new WebClientFailureDialogFragment();
        f.setServiceOpsFailureReason(reason);
        f.show(getSupportFragmentManager(), tag);
    }

    /**
     * The first call creates and shows the dialog. Later calls, while the field is non-null, only
     * push the new voltage and countdown into the existing fragment, so repeated low-power notices
     * update one dialog instead of stacking new ones.
     */
    public void showPowerManagementDialogFragment(long countdownInMilliseconds, float voltage)
    {
        if(powerManagementDialog == null)
        {
            powerManagementDialog = new PowerManagementDialogFragment();
            powerManagementDialog.setCancelable(false);
            powerManagementDialog.setDialogListener(new UScanPowerManagementDialogListener(this));
            powerManagementDialog.setVoltage(voltage);
            powerManagementDialog.setCountdownInMilliseconds(countdownInMilliseconds);
            powerManagementDialog.show(getSupportFragmentManager(), POWER_MANAGEMENT_DIALOG_TAG);
        }
        else {

            powerManagementDialog.setVoltage(voltage);
            powerManagementDialog.setCountdownInMilliseconds(countdownInMilliseconds);
        }
    }

    /**
     * Detaches the listener and drops the reference without dismissing the fragment, so the next
     * low-power notice builds a new dialog.
     */
    public void cleanUpPowerManagementDialog()
    {
        if(powerManagementDialog != null)
        {
            powerManagementDialog.setDialogListener(null);
            powerManagementDialog = null;
        }
    }

    /**
     * Picks one of three messages. If the exception has a status, its enum name fills the format
     * (for example "Failed: %s" with status name X gives "Failed: X"). A null status or a null
     * exception both give the unspecified-error message.
     */
    public void showScanFailure(LeoException e, int messageFormatId)
    {
        Resources r = getResources();

        if(e != null)
        {
            LeoStatus status = e.getStatus();

            if(status != null)
            {
                showSingleButtonDialog(String.format(r.getString(messageFormatId),status.name()), SCAN_FAILURE_DIALOG_TAG, null);
            }
            else {

                showSingleButtonDialog(r.getString(R.string.SID_MSG_SCAN_ERROR_UNSPECIFIED), SCAN_FAILURE_DIALOG_TAG, null);
            }
        }
        else {

            showSingleButtonDialog(r.getString(R.string.SID_MSG_SCAN_ERROR_UNSPECIFIED), SCAN_FAILURE_DIALOG_TAG, null);
        }
    }

    /**
     * Each callback clears the power dialog state first and then sends disarm or disconnect
     * through the shared ConnectionManager.
     */
    private class UScanPowerManagementDialogListener implements PowerManagementDialogFragment.PowerManagementDialogListener
    {
        private UScanActivityBase mCtx;

        public UScanPowerManagementDialogListener(UScanActivityBase context)
        {
            mCtx = context;
        }

        @Override
        public void onDismiss()
        {
            cleanUpPowerManagementDialog();
            Log.i("UScan","Sending disarm message...");
            ConnectionManager.getManager(mCtx).activateDisarm();
            Log.i("UScan","Sent disarm message.");
        }

        @Override
        public void onShutdown()
        {
            cleanUpPowerManagementDialog();
            Log.i("UScan","Sending disconnect message...");
            ConnectionManager.getManager(mCtx).activateDisconnect();
            Log.i("UScan","Sent disconnect message.");
        }
    }

    /**
     * Turns connection-manager callbacks into dialogs on this activity; for most tasks, a null
     * exception means success and shows nothing.
     */
    private class UScanActivityBaseConnectionDelegate extends SimpleConnectionManagerDelegate
    {
        private UScanActivityBase mCtx;

        public UScanActivityBaseConnectionDelegate(UScanActivityBase context)
        {
            mCtx = context;
        }

        @Override
        public void notifyPowerIsLow(float lastSeenVoltageReading, long lastSeenCountdownInMilliseconds)
        {
            // Arguments are passed in reverse order to the callback, countdown first and voltage
            // second, to match showPowerManagementDialogFragment's signature.
            showPowerManagementDialogFragment(lastSeenCountdownInMilliseconds, lastSeenVoltageReading);
        }

        @Override
        public void eraseCodesComplete(LeoException e, boolean wasVsaLightActive)
        {
            // When the VSA light was active, the accept/decline calibration prompt is shown and e
            // is not checked. Otherwise a null e shows the success message and a non-null e shows
            // the erase-failure format.
            Resources r = getResources();

            String codesErasedSuccessfully = r.getString(R.string.SID_MSG_ERASE_CODES_SUCCEEDED);

            if(wasVsaLightActive)
            {
                String vsaLightString = r.getString(R.string.SID_MSG_VSA_LIGHT);

                String formattedMessage = String.format(r.getString(R.string.SID_FORMAT_ERASE_CODES_SUCCEEDED_PLUS_VSA), codesErasedSuccessfully, vsaLightString);
                showAcceptDeclineDialog(formattedMessage, VSA_LIGHT_DIALOG_TAG, new UScanVSALightDialogListener(mCtx));
            }
            else {

                if(e == null)
                {
                    // The plain success dialog is shown under the VSA light tag as well.
                    showSingleButtonDialog(codesErasedSuccessfully, VSA_LIGHT_DIALOG_TAG, null);
                }
                else {

                    showScanFailure(e, R.string.SID_FORMAT_ERASE_CODES_FAILED);
                }

            }
        }

        @Override
        public void readCodesComplete(LeoException e)
        {
            checkShowLeoException(e, R.string.SID_FORMAT_MODULE_SCAN_FAILED);
        }

        @Override
        public void quickCheckComplete(LeoException e)
        {
            checkShowLeoException(e, R.string.SID_FORMAT_ERROR_QUICKCHECK);
        }

        @Override
        public void discoverModulesComplete(LeoException e)
        {
            checkShowLeoException(e, R.string.SID_FORMAT_ERROR_DISCOVER_MODULES);
        }

        @Override
        public void setPermanentVehicleIdComplete(LeoException e)
        {
            checkShowLeoException(e, R.string.SID_FORMAT_SCAN_ERROR);
        }

        @Override
        public void vehicleIdComplete(LeoException e)
        {
            checkShowLeoException(e, R.string.SID_FORMAT_SCAN_ERROR);
        }

        @Override
        public void autoIdComplete(LeoException e)
        {
            checkShowLeoException(e,R.string.SID_FORMAT_SCAN_ERROR);
        }

        @Override
        public void calibrateVSAComplete(LeoException e)
        {
            // Closes the progress dialog that UScanVSALightDialogListener opened before starting
            // calibration; this happens on both success and failure.
            closeProgressDialog();
            checkShowLeoException(e, R.string.SID_FORMAT_SCAN_ERROR);
        }

        /**
         * Shows a dialog only for a non-null exception; a null exception leaves the screen
         * unchanged.
         */
        private void checkShowLeoException(LeoException e, int formatStringResourceId)
        {
            if(e != null)
            {
                showScanFailure(e, formatStringResourceId);
            }
        }

        @Override
        public boolean requiresActivePing()
        {
            // Returns true for this delegate; what that changes is decided inside
            // ConnectionManager.
            return true;
        }
    }

    /**
     * Declining or cancelling the VSA prompt does nothing; only acceptance starts calibration.
     */
    private class UScanVSALightDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener
    {
        private UScanActivityBase mCtx;

        public UScanVSALightDialogListener(UScanActivityBase context)
        {
            mCtx = context;
        }

        @Override
        public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialogFragment, boolean accepted)
        {
            if(accepted)
            {
                Log.i("UScan", "Starting calibrate VSA task...");
                // The progress dialog opens before the task starts, and calibrateVSAComplete
                // closes it when the result arrives.
                openProgressDialog();
                ConnectionManager.getManager(mCtx).runCalibrateVSAOnActiveConnection();
                Log.i("UScan", "Calibrate VSA task started.");
            }
        }

		@Override
		public void cancel() {
		}
    }
    /**
     * Requested opens the progress dialog, and both success and failure close it again.
     */
    public void onSharingRequested()
    {
        openProgressDialog();
    }
    public void onSharingRequestSucceeded()
    {
        closeProgressDialog();
    }
    public void onSharingRequestFailed()
    {
        closeProgressDialog();
        // The failure dialog is shown with a null tag and no listener.
        showSingleButtonDialog(R.string.SID_MSG_SHARING_IO_FAILED, null, null);
    }

    /**
     * Calls super first, then does the base handling. The boolean result is discarded here, so
     * subclasses that override onActivityResult can call wasActivityResultHandled themselves to
     * learn whether the code was consumed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        wasActivityResultHandled(requestCode, resultCode, data);
    }
    /**
     * Matches on requestCode only, so any resultCode for a sharing request (including a cancelled
     * one) hides the keyboard, calls onSharingCompleted and returns true.
     */
    protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == SHARING_REQUEST_CODE)
        {
            closeSoftKeyBoard();
            onSharingCompleted();
            return true;
        }
        return false;
    }
    /**
     * Empty default, so only subclasses that override it react to the sharing result.
     */
    protected void onSharingCompleted()
    {
        // Override to handle completion of a sharing request
    }
    /**
     * Sets the window's soft input mode to always hidden, which affects this window from now on.
     */
    protected void closeSoftKeyBoard(){
    	Window window = this.getWindow();
    	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * Instance accessor for the same constant, for callers holding an activity reference.
     */
    public int getSharingRequestCode()
    {
        return SHARING_REQUEST_CODE;
    }
}
