package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.NameDeviceDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VCIDeviceUtils;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Home screen of the app. Shows the state of the VCI connection and offers the next step needed to get a device
 * connected (enable Bluetooth, pair, select, name or update the device).
 */
public class LandingPageActivity extends RebrandVciActivityBase implements Animation.AnimationListener,
    NameDeviceDialogFragment.NameDeviceDialogListener,
    UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener,
    UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener {
  private static final String UNCONNECTED_DEVICE_DIALOG_TAG = "UNCONNECTED_DEVICE_DIALOG_TAG";

  private static final String UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG = "UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG";

  private static final String UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG = "UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG";

  private static final String UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG = "UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG";

  private static final String NAME_DEVICE_DIALOG_TAG = "NAME_DEVICE_DIALOG_TAG";

  /**
   * Request code for the Bluetooth settings screen. It must not collide with the other request
   * codes handled by this activity.
   */
  private static final int SHOW_BLUETOOTH_SETTINGS_ACTIVITY = 0x76;

  // Views
  private TextView connectHeaderText;

  private Button connectButton;

  private TextView connectSubheaderText;

  private View connectContainer;

  private View deviceNameContainer;

  private TextView deviceNameValue;

  private ImageView disconnectedIcon;

  private ImageView connectedIcon;

  // Animations
  private Animation fadeOut;

  private Animation fadeIn;

  // State
  private LandingPageConnectionManagerDelegate connectionDelegate;

  /**
   * Set by the dialog-showing methods below and cleared by every dismiss or cancel callback.
   * onPostResume checks it so that no connection attempt starts under an open prompt.
   */
  private boolean isConnectionPromptDialogOpen;

  /**
   * Set when the program load could not launch because a cancelable task with code 4 was running.
   * cancelOperationComplete then starts the load once and clears this flag.
   */
  private boolean isFirmwareUpdatePendingConnectionCancel;

  /**
   * Set after a successful flash so that connectionClosed does not report state 3 while the device
   * drops and reconnects. Cleared by the next completed connection attempt.
   */
  private boolean isPostUpdateReconnectPending;

  private boolean showInitialAlert;

  private DeviceStore deviceStore;

  /**
   * Drives the connect button action, the call-to-action text and the fade. It starts at 3, and
   * only the delegate updates it afterwards.
   */
  private int lastConnectionAttemptResponseCode;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Run the super indicating potential previous state
    super.onCreate(savedInstanceState);

    // Make sure that this activity is still valid
    if (!super.isFinishing()) {
      setContentView(R.layout.activity_landing_page);

      // Get views
      this.connectContainer = findViewById(R.id.landing_page_connect_uscan_container);
      this.connectHeaderText = (TextView) findViewById(R.id.landing_page_connect_uscan_header_text);
      this.connectSubheaderText = (TextView) findViewById(R.id.landing_page_connect_uscan_subheader_text);
      this.connectButton = (Button) findViewById(R.id.landing_page_button_connect);
      this.deviceNameContainer = findViewById(R.id.landing_page_device_name_container);
      this.deviceNameContainer.setVisibility(View.GONE);
      this.deviceNameValue = (TextView) findViewById(R.id.landing_page_device_name_value);
      this.disconnectedIcon = (ImageView) findViewById(R.id.landing_page_uscan_unconnected_image);
      this.connectedIcon = (ImageView) findViewById(R.id.landing_page_uscan_connected_image);

      // Load animations
      this.fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
      this.fadeOut.setAnimationListener(this);
      this.fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

      this.deviceStore = DeviceStore.getDeviceStore(this);
      this.connectionManager = ConnectionManager.getManager(this);

      this.connectionDelegate = new LandingPageConnectionManagerDelegate();

      // Start in the "no connected dongle" state
      this.lastConnectionAttemptResponseCode = 3;

      this.isConnectionPromptDialogOpen = false;
      this.isFirmwareUpdatePendingConnectionCancel = false;
      this.isPostUpdateReconnectPending = false;

      // Remember whether an initial alert was passed in, so it is shown on the first resume
      Intent intent = getIntent();
      this.showInitialAlert = intent.hasExtra("WHATS_NEW_KEY");
    }
  }

  /**
   * The delegate is only registered between onResume and onPause, so connection callbacks never
   * update views or open dialogs while the activity is paused.
   */
  @Override
  protected void onPause() {
    // Run the super indicating potential previous state
    super.onPause();

    // Pause connection handling
    this.connectionManager.removeDelegate(this.connectionDelegate);
  }

  @Override
  protected void onResume() {
    // Run the super indicating potential previous state
    super.onResume();

    // Resume connection handling
    this.connectionManager.addDelegate(this.connectionDelegate);

    // Only display the initial alert once
    if (this.showInitialAlert) {
      // Cleared before showing, so later resumes do not repeat the alert.
      this.showInitialAlert = false;

      Intent intent = getIntent();
      if (intent.hasExtra("WHATS_NEW_KEY")) {
        // Grab the string to display, and tag the dialog with the extra key
        String alertMessage = intent.getStringExtra("WHATS_NEW_KEY");
        // The tag is not UNCONNECTED_DEVICE_DIALOG_TAG, so dismissing this alert triggers a
        // connection attempt.
        String alertTag = "WHATS_NEW_KEY";

        this.isConnectionPromptDialogOpen = true;
        showSingleButtonDialog(alertMessage, alertTag, this);
      }
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    // Update the connected state so we know when to prompt for device information
    if (!this.isConnectionPromptDialogOpen && !this.isAddVehicleDialogOpen) {
      updateConnectedState();
    }
  }

  @Override
  protected boolean wasActivityResultHandled(final int requestCode, final int resultCode, final Intent data) {
    // Pass the action response back for general handling
    final boolean actionPerformed = super.wasActivityResultHandled(requestCode, resultCode, data);

    // Only results the base class handled lead anywhere; 2 and 4 open the vehicle profile.
    if (actionPerformed && requestCode == ACTIVITY_ADD_VEHICLE_RESULT_CODE) {
      switch (resultCode) {
        case 2:
          // Fall-through intentional
        case 4:
          // Navigate to the Vehicle Profile
          navigateToVehicleProfile();

          break;
        default:
          // Nothing to do here
          break;
      }
    }

    return actionPerformed;
  }

  // Click event handling
  public void onConnectDeviceClick(View view) {
    Log.d("uscan_debug", "onConnectDeviceClick lastConnectionAttemptResponseCode -> " + this.lastConnectionAttemptResponseCode);
    // Each state maps to the next user action. Codes 3 and 4 simply retry; 8 and any unlisted code
    // show the connected view.
    switch (this.lastConnectionAttemptResponseCode) {
      case 0:
        Intent requestBluetoothIntent = VCIDeviceUtils.getEnableBluetoothIntent();
        // Request code 117 must stay distinct from SHOW_BLUETOOTH_SETTINGS_ACTIVITY.
        startActivityForResult(requestBluetoothIntent, 117);
        break;
      case 1:
        Intent devicePairingIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivityForResult(devicePairingIntent, LandingPageActivity.SHOW_BLUETOOTH_SETTINGS_ACTIVITY);
        break;
      case 2:
        Intent selectDongleIntent = new Intent(this, SelectDeviceActivity.class);
        startActivity(selectDongleIntent);
        break;
      case 3:
        // Fall through is intentional
      case 4:
        // Retry the connection
        updateConnectedState();
        break;
      case 5:
        showAcceptDeclineDialog(R.string.SID_MSG_VCI_UPDATE_AVAILABLE, UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG, this);
        break;
      case 6:
        showAcceptDeclineDialog(R.string.SID_MSG_VCI_UPDATE_REQUIRED, UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG, this);
        break;
      case 7:
        NameDeviceDialogFragment nameDeviceDialogFragment = new NameDeviceDialogFragment();
        nameDeviceDialogFragment.setDialogListener(this);
        launchDialogFragment(nameDeviceDialogFragment, NAME_DEVICE_DIALOG_TAG);

        break;
      // Uses tag "WRONG_DONGLE" rather than UNCONNECTED_DEVICE_DIALOG_TAG, so dismissing this copy
      // of the message retries the connection. The delegate's copy does not retry.
      case 9:

        Log.d("uscan_debug", "CONNECTION_STATE_CONNECTED_WRONG_BRANDED_DONGLE");

        showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, "WRONG_DONGLE", null);
        break;
      default:
        displayConnectedView();
    }
  }

  public void onAddVehicleClick(View view) {
    openAddVehicleDialog();
  }

  public void onFindRetailerClick(View view) {
    // Find Retailer Intent
    Intent intent = new Intent(LandingPageActivity.this, ScreenShotsActivity.class);
    intent.putExtra("SCREEN_SHOTS_KEY", -1);
    startActivity(intent);
  }

  // AnimationListener callback methods

  @Override
  public void onAnimationStart(Animation animation) {
    // No action required here
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Only the fade-out carries this listener. The content is swapped while it is hidden, then
    // faded back in.
    if (animation == this.fadeOut) {
      // Connected (8) shows the device name, every other state shows the call to action
      if (this.lastConnectionAttemptResponseCode == 8) {
        displayConnectedView();
      } else {
        displayConnectView();
      }

      this.connectContainer.startAnimation(this.fadeIn);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    // No action required here
  }

  // NameDeviceDialogListener callback methods

  @Override
  public void setDeviceName(String deviceName) {
    // Dialog closed, so reflect as such
    this.isConnectionPromptDialogOpen = false;

    // Assumes an active device exists while the name dialog is up.
    UScanDevice activeDevice = connectionManager.getActiveDevice();

    // Default to the name of the dongle, in case the new device name was submitted as empty
    String alias = activeDevice.name;
    // A null or empty name falls back to the dongle's own name. For example, "" leaves description
    // equal to activeDevice.name.
    if (deviceName != null) {
      if (deviceName.length() > 0) {
        alias = deviceName;
      }
    }
    // Only the description is replaced; the device's name stays as reported.
    activeDevice.description = alias;

    this.deviceStore.updateDevice(activeDevice);

    // Try the connection again with the new device name
    updateConnectedState();
  }

  // UScanSingleButtonDialogListener callback methods

  @Override
  public void singleButtonDialogDismissed(UScanSingleButtonAlertDialogFragment dialogFragment) {
    // Dialog closed, so reflect as such
    this.isConnectionPromptDialogOpen = false;

    // A dismissed "not detected" or wrong-brand prompt from the delegate does not retry; otherwise
    // each failed attempt would reopen the same prompt. Every other single-button dialog,
    // including the launch alert and the firmware-complete dialog, triggers a new connection
    // attempt.
    if (!dialogFragment.getTag().equalsIgnoreCase(UNCONNECTED_DEVICE_DIALOG_TAG)) {
      updateConnectedState();
    }
  }

  // UScanAcceptDeclineDialogListener callback methods

  @Override
  public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialogFragment, boolean accepted) {
    // Dialog closed, so reflect as such
    this.isConnectionPromptDialogOpen = false;

    // Accepting either firmware dialog starts the flash. A decline is told apart by tag: optional
    // update means non-mandatory, required update means mandatory. A decline with any other tag
    // does nothing.
    if (accepted) {
      initiateFirmwareUpdate();
    } else {
      String dialogTag = dialogFragment.getTag();

      if (dialogTag.equalsIgnoreCase(UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG)) {
        deferFirmwareUpdate(false);
      } else if (dialogTag.equalsIgnoreCase(UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG)) {
        deferFirmwareUpdate(true);
      }
    }
  }

  @Override
  public void cancel() {
    // Dialog closed, so reflect as such
    this.isConnectionPromptDialogOpen = false;
  }

  // Support methods

  private void updateConnectedState() {
    // The outcome arrives later through connectionAttemptComplete. Progress is shown only when a
    // task was actually launched.
    ConnectionTaskLaunchResult result = this.connectionManager.attemptDeviceConnectionAndReportStatus();

    if (result.isTaskLaunched()) {
      // Only display the progress dialog if one is not already showing
      if (!this.isProgressDialogOpen) {
        openProgressDialog();
      }
    }
  }

  /**
   * Assumes an active device is set, since its toString is shown.
   */
  private void displayConnectedView() {
    // Show the connected status information
    this.connectButton.setVisibility(View.GONE);
    this.deviceNameContainer.setVisibility(View.VISIBLE);
    this.disconnectedIcon.setVisibility(View.INVISIBLE);
    this.connectedIcon.setVisibility(View.VISIBLE);

    this.connectHeaderText.setText(R.string.SID_HEADER_SELECTED_VCI);
    this.connectSubheaderText.setText("");

    this.deviceNameValue.setText(this.connectionManager.getActiveDevice().toString());
  }

  private void displayConnectView() {
    // Show the call to action information
    this.connectButton.setVisibility(View.VISIBLE);
    this.deviceNameContainer.setVisibility(View.GONE);
    // Codes 4 to 7 mean a device answered, so they show the connected icon. Codes 0 to 2, 3 and
    // anything unlisted show the disconnected icon, and codes without a case get the generic
    // connect text.
    switch (this.lastConnectionAttemptResponseCode) {
      case 0:
        this.connectHeaderText.setText(R.string.SID_TITLE_BLUETOOTH);
        this.connectSubheaderText.setText(R.string.SID_MSG_BLUETOOTH);
        this.connectButton.setText(R.string.SID_BUTTON_ENABLE);
        this.disconnectedIcon.setVisibility(View.VISIBLE);
        this.connectedIcon.setVisibility(View.INVISIBLE);
        break;
      case 1:
        this.connectHeaderText.setText(R.string.SID_TITLE_PAIR);
        this.connectSubheaderText.setText(R.string.SID_MSG_PAIR);
        this.connectButton.setText(R.string.SID_BUTTON_PAIR);
        this.disconnectedIcon.setVisibility(View.VISIBLE);
        this.connectedIcon.setVisibility(View.INVISIBLE);
        break;
      case 2:
        this.connectHeaderText.setText(R.string.SID_TITLE_SELECT_USCAN);
        this.connectSubheaderText.setText(R.string.SID_MSG_SELECT_PAIRED_VCI);
        this.connectButton.setText(R.string.SID_BUTTON_SELECT);
        this.disconnectedIcon.setVisibility(View.VISIBLE);
        this.connectedIcon.setVisibility(View.INVISIBLE);
        break;
      case 5:
        this.connectHeaderText.setText(R.string.SID_TITLE_UPDATE_USCAN);
        this.connectSubheaderText.setText(R.string.SID_MSG_UPDATE_AVAIL_OPT);
        this.connectButton.setText(R.string.SID_BUTTON_UPDATE);
        this.disconnectedIcon.setVisibility(View.INVISIBLE);
        this.connectedIcon.setVisibility(View.VISIBLE);
        break;
      case 6:
        this.connectHeaderText.setText(R.string.SID_TITLE_UPDATE_USCAN);
        this.connectSubheaderText.setText(R.string.SID_MSG_UPDATE_AVAIL_REQ);
        this.connectButton.setText(R.string.SID_BUTTON_UPDATE);
        this.disconnectedIcon.setVisibility(View.INVISIBLE);
        this.connectedIcon.setVisibility(View.VISIBLE);
        break;
      case 7:
        this.connectHeaderText.setText(R.string.SID_TITLE_USCAN_NAME);
        this.connectSubheaderText.setText(R.string.SID_MSG_USCAN_NAME);
        this.connectButton.setText(R.string.SID_BUTTON_SET_NAME);
        this.disconnectedIcon.setVisibility(View.INVISIBLE);
        this.connectedIcon.setVisibility(View.VISIBLE);
        break;
      case 4:
        this.connectHeaderText.setText(R.string.SID_TITLE_INVALID_BOOTLOADER);
        this.connectSubheaderText.setText(R.string.SID_MSG_INVALID_BOOTLOADER);
        this.connectButton.setText(R.string.SID_BUTTON_INVALID_BOOTLOADER);
        this.disconnectedIcon.setVisibility(View.INVISIBLE);
        this.connectedIcon.setVisibility(View.VISIBLE);
        break;
      default:
        this.connectHeaderText.setText(R.string.SID_HEADER_CONNECT_VCI);
        this.connectSubheaderText.setText(R.string.SID_MSG_CONNECT_VCI);
        this.connectButton.setText(R.string.SID_BUTTON_CONNECT);
        this.disconnectedIcon.setVisibility(View.VISIBLE);
        this.connectedIcon.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * These overrides mark a prompt as open before showing it, so onPostResume does not start a
   * connection attempt underneath.
   */
  @Override
  public void showSingleButtonDialog(int messageId, String dialogTag,
      UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener listener) {
    this.isConnectionPromptDialogOpen = true;
    super.showSingleButtonDialog(messageId, dialogTag, listener);
  }
  @Override
  public void showAcceptDeclineDialog(int messageId, String dialogTag,
      UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener listener) {
    this.isConnectionPromptDialogOpen = true;
    super.showAcceptDeclineDialog(messageId, dialogTag, listener);
  }
  /**
   * Same bookkeeping as the overrides above, for dialogs shown directly.
   */
  private void launchDialogFragment(DialogFragment dialogFragment, String dialogTag) {
    this.isConnectionPromptDialogOpen = true;

    dialogFragment.show(getSupportFragmentManager(), dialogTag);
  }

  private void navigateToVehicleProfile() {
    Intent intent = new Intent(this, VehicleProfileActivity.class);
    startActivity(intent);

    // Close the current activity so the back action does not return here
    finish();
  }

  private void initiateFirmwareUpdate() {
    // Update the progress dialog message and show it
    openProgressDialog(R.string.SID_MSG_FLASH_IN_PROGRESS);
    ConnectionTaskLaunchResult result = this.connectionManager.loadProgramOntoActiveDevice(this);

    // If the load could not start, retry only when the blocking task is cancelable and has code 4.
    // In any other case nothing further is done here.
    if (!result.isTaskLaunched()) {
      if (result.getTaskState().isActiveTaskCancelable()) {
        if (result.getTaskState().getActiveTaskCode() == 4) {
          // Cancel the running task first; the update is restarted once the cancel completes
          this.isFirmwareUpdatePendingConnectionCancel = true;
          this.connectionManager.cancelRunningTasks();
        }
      }
    }
  }

  /**
   * Defer the update, then reconnect so the device can be used without it.
   */
  private void deferFirmwareUpdate(boolean isFirmwareManditory) {
    this.connectionManager.deferLoadProgramOnActiveDevice(isFirmwareManditory);

    // Try to establish a new connection
    updateConnectedState();
  }

  // Internal class definitions
  private class LandingPageConnectionManagerDelegate extends SimpleConnectionManagerDelegate {

    @Override
    public void connectionAttemptComplete(Integer responseCode, VCIConnection connection, UScanDevice device) {
      if (isPostUpdateReconnectPending) {
        isPostUpdateReconnectPending = false;
      }

      // Test for a status change so we know if we should animate to the new state
      int oldConnectionAttemptResponseCode = lastConnectionAttemptResponseCode;
      lastConnectionAttemptResponseCode = responseCode;

      Log.d("uscan_debug", "Landing connectionAttemptComplete - lastConnectionAttemptResponseCode -> " + lastConnectionAttemptResponseCode);

      // Fade only when the state changed. The view content is swapped in onAnimationEnd, so a
      // repeated code leaves the screen untouched.
      if (oldConnectionAttemptResponseCode != lastConnectionAttemptResponseCode) {
        connectContainer.startAnimation(fadeOut);
      }

      if (lastConnectionAttemptResponseCode == 3) {
        Log.d("uscan_debug", "inside Landing CONNECTION_STATE_NO_CONNECTED_DONGLE");

        // Close the progress dialog before prompting the user
        if (isProgressDialogOpen) {
          closeProgressDialog();
        }

        showSingleButtonDialog(R.string.SID_MSG_USCAN_NOTDETECTED, UNCONNECTED_DEVICE_DIALOG_TAG, LandingPageActivity.this);
      }else if(lastConnectionAttemptResponseCode == 9) {
        // Close the progress dialog before prompting the user
        if (isProgressDialogOpen) {
          closeProgressDialog();
        }

        showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, UNCONNECTED_DEVICE_DIALOG_TAG, LandingPageActivity.this);
      } else if (lastConnectionAttemptResponseCode == 8
          || lastConnectionAttemptResponseCode == 5
          || lastConnectionAttemptResponseCode == 7) {
        attemptRebrand();
      } else {
        // Close the progress dialog that led us to this point
        if (isProgressDialogOpen) {
          closeProgressDialog();
        }
      }
    }

    @Override
    public void connectionClosed() {
      // Report a lost connection as state 3 with no connection or device, unless a reconnect after
      // flashing is expected.
      if (!isPostUpdateReconnectPending) {
        // Report the "no connected dongle" state
        connectionAttemptComplete(3, null, null);
      }
    }

    @Override
    public void cancelOperationComplete() {
      if (isFirmwareUpdatePendingConnectionCancel) {
        // The blocking task was cancelled, so start the program load now
        isFirmwareUpdatePendingConnectionCancel = false;
        connectionManager.loadProgramOntoActiveDevice(LandingPageActivity.this);
      }
    }

    /**
     * closeAndResetProgressDialog also drops the flash message, so the progress dialog reopened on
     * success shows its default text. The reconnect flag is set before the dialogs so that a close
     * during the device restart is ignored.
     */
    @Override
    public void loadProgramComplete(boolean success, boolean needsConnectionAttempt) {
      // Regardless of outcome, close out the progress dialog
      closeAndResetProgressDialog();

      if (!success) {
        showSingleButtonDialog(R.string.SID_MSG_FLASH_ERROR_HELP, UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG, LandingPageActivity.this);
      } else {
        // Flash successful; a reconnect is now expected
        isPostUpdateReconnectPending = true;

        // Show progress and tell the user the flash was successful
        openProgressDialog();

        showSingleButtonDialog(R.string.SID_MSG_FLASH_DONE, UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG, null);
      }
    }
  }
}
