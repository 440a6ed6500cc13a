/*
 * Shows one stored scanner device, picked by an address in the launching intent, and lets the user
 * rename, forget, connect or reflash it. Each resume registers a delegate on ConnectionManager and
 * one on ActivityLogManager, then re-reads the device and fills the layout; each pause saves an
 * edited name and unregisters both. Button handlers check the connection state and then either
 * act, show a dialog, or offer to cancel the running task. When a cancel is accepted, the dialog's
 * tag is stored, and the matching delegate callback replays the original click. A firmware update
 * on a device that is not the active one sets a pending flag, connects first, and flashes when
 * connectionAttemptComplete reports a code from 4 to 8.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.SimpleActivityLogManagerDelegate;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.DeviceManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.List;

public class DeviceSettingsActivity extends RebrandVciActivityBase {
	
	// Externals
	public static final String DEVICE_SETTINGS_ADDRESS_INTENT_KEY = "DEVICE_SETTINGS_ADDRESS_INTENT_KEY";
	
	// Constants
	private static final String REMOVE_DEVICE_DIALOG_TAG = "REMOVE_DEVICE_DIALOG_TAG";
	private static final String UNPAIR_CONNECTED_DEVICE_DIALOG_TAG = "UNPAIR_CONNECTED_DEVICE_DIALOG_TAG";
	private static final String UNPAIR_UNCONNECTED_DEVICE_DIALOG_TAG = "UNPAIR_UNCONNECTED_DEVICE_DIALOG_TAG";
	private static final String UPDATE_FIRMWARE_FAILURE_DIALOG_TAG = "UPDATE_FIRMWARE_FAILURE_DIALOG_TAG";
	/**
	 * The three CANCEL_TASK tags name which button click to replay, through
	 * performClickFromDialogTag, once a running task or scan has been cancelled.
	 */
	private static final String CANCEL_TASK_FORGET_DIALOG_TAG = "CANCEL_TASK_FORGET_DIALOG_TAG";
	private static final String CANCEL_TASK_UPGRADE_DIALOG_TAG = "CANCEL_TASK_UPGRADE_DIALOG_TAG";
	private static final String CANCEL_TASK_CONNECT_DIALOG_TAG = "CANCEL_TASK_CONNECT_DIALOG_TAG";
	private static final String CONNECTION_UNAVAILABLE_DIALOG_TAG = "CONNECTION_UNAVAILABLE_DIALOG_TAG";
	private static final String CONNECTION_EXISTS_DIALOG_TAG = "CONNECTION_EXISTS_DIALOG_TAG";
	private static final String CONNECTION_FAILED_DIALOG_TAG = "CONNECTION_FAILED_DIALOG_TAG";
	private static final String UPDATE_FIRMWARE_CONFIRMATION_DIALOG_TAG = "UPDATE_FIRMWARE_CONFIRMATION_DIALOG_TAG";
	/**
	 * The optional and required tags decide the argument passed to deferLoadProgramOnActiveDevice
	 * when the user declines, and they set the prompts apart from the manual confirmation tag.
	 */
	private static final String UPDATE_FIRMWARE_SUGGESTED_OPTIONAL_DIALOG_TAG = "UPDATE_FIRMWARE_SUGGESTED_OPTIONAL_DIALOG_TAG";
	private static final String UPDATE_FIRMWARE_SUGGESTED_REQUIRED_DIALOG_TAG = "UPDATE_FIRMWARE_SUGGESTED_REQUIRED_DIALOG_TAG";
	
	// Members
	private ImageView connectedIcon;
	private ImageView selectedIcon;
	private EditText nameField;
	/**
	 * The stored record being edited. It is looked up again from the intent's address on every
	 * resume and becomes null when the store has no match.
	 */
	private UScanDevice device;
	/**
	 * Set when an update is accepted for a device that is not yet active. The next
	 * connectionAttemptComplete for a failure or for this device consumes it, and onPause clears
	 * it.
	 */
	private boolean isUpdatePending;
	private ConnectionManager connectionManager;
	private DeviceManager deviceManager;
	private ActivityLogManager activityLogManger;
	private ProductManager productManager;
	/**
	 * Both handlers receive callbacks only between onResume and onPause, because they are added
	 * and removed there.
	 */
	private DeviceSettingsConnectionStoreEventHandler connectionEventHandler;
	private DeviceSettingsActivityManagerDelegate scanEventHandler;
	private SharedPreferencesStore prefsStore;
	
	// Listeners
	private UpdateFirmwareDialogListener confirmUpdateListener;
	private BluetoothDialogListener bluetoothListener;
	private RemoveDeviceDialogListener removeDeviceListener;
	private CancelScanDialogListener cancelScanListener;
	private CancelTaskDialogListener cancelTaskListener;
	/**
	 * Set by CancelTaskDialogListener and read back by cancelOperationComplete.
	 */
	private String pendingCancelScanDialogTag;
    /**
     * Set by CancelScanDialogListener and read back by onProcessFinished.
     */
    private String pendingCancelTaskDialogTag;
	
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs only when the activity is not already finishing after super.onCreate.
		// Otherwise every manager, handler and listener field stays null.
		if (!isFinishing()) {
			setContentView(R.layout.activity_device_settings);
			
			// Retrieve the store
			connectionManager = ConnectionManager.getManager(this);
			deviceManager = DeviceManager.getManager(this);
			activityLogManger = ActivityLogManager.getManager(this);
			productManager = ProductManager.getManager(this);
			prefsStore = SharedPreferencesStore.getStore(this);
			
			// Load the handlers
			connectionEventHandler = new DeviceSettingsConnectionStoreEventHandler();
			scanEventHandler = new DeviceSettingsActivityManagerDelegate();
			
			// Load the listeners
			confirmUpdateListener = new UpdateFirmwareDialogListener();
			bluetoothListener = new BluetoothDialogListener();
			removeDeviceListener = new RemoveDeviceDialogListener();
			cancelScanListener = new CancelScanDialogListener();
			cancelTaskListener = new CancelTaskDialogListener();
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and removing in onPause means connection and process results that
		// arrive while the screen is in the background are not seen by it.
		connectionManager.addDelegate(connectionEventHandler);
		activityLogManger.addDelegate(scanEventHandler);
		// Re-reading the device on every resume refreshes the layout. When this device is the
		// active one, it can also show an update or bootloader prompt each time the screen
		// returns.
		configureDeviceFromIntent();
	}
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	// Keep the progress dialog open while the connection is in state 6
    	if ((isProgressDialogOpen) && (!(logManager.isRebrandActive())) && (!(connectionManager.getConnectionActivityState().getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE))) {
			closeProgressDialog();
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Save any changes to name
		boolean changed = false;
		// Both must be set, which means configureLayoutFromDevice has run; if the device lookup
		// failed, nothing is saved.
		if ((nameField != null) && (device != null)) {
			String newName = nameField.getText().toString();
			// A null description counts as changed only when the field has text. For example, null
			// against "" saves nothing, while null against "Car" stores "Car" through
			// updateDevice.
			if (device.description == null) {
				changed = newName.length() > 0;
			} else {
				changed = ! device.description.equals(newName);
			}
			if (changed) {
				device.description = newName;
				deviceManager.getDeviceStore().updateDevice(device);
			}
		}
		
		// Mark any pending updates as canceled and unregister the connection before pausing
		isUpdatePending = false;
		// Clearing both tags means a cancel accepted before pausing is not replayed on return. The
		// delegates that would consume the tags are removed right after.
		pendingCancelScanDialogTag = null;
		pendingCancelTaskDialogTag = null;
		connectionManager.removeDelegate(connectionEventHandler);
		activityLogManger.removeDelegate(scanEventHandler);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belralix.uscan.control.activity.RebrandVciActivityBase#endRebrand()
	 */
	@Override
	protected void endRebrand() {
		super.endRebrand();
		// Once a rebrand ends, the device is reloaded from the store, and the layout and update
		// prompt are refreshed just as on resume.
		configureDeviceFromIntent();
	}
	
	/**
	 * Forgets a scanner
	 * 
	 * @param view
	 */
	public void onForgetScannerClicked(View view) {
		String tag = null;
		// message_id and tag choose which confirmation the shared removeDeviceListener will act
		// on. performCallback turns false whenever some other dialog was shown instead.
		boolean performCallback = true;
		
		// Get the active device
		UScanDevice activeDevice = connectionManager.getActiveDevice();
		int message_id = R.string.SID_MSG_CONFIRM_UNPAIR_DEVICE;
		
		// Only the active device goes through the state checks. For it, the idle, available,
		// needs-update and three invalid states all lead to the unpair-connected confirmation,
		// which disconnects before opening Bluetooth settings.
		if ((activeDevice != null) && (activeDevice.isEqualToDevice(device))) {
			ConnectionActivityState state = connectionManager.getConnectionActivityState();
			int stateCode = state.getConnectionStateCode();
			if ((stateCode == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE) || (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) || (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE) 
					|| (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER) || (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO) || (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_DEVICE)
					) {
				message_id = R.string.SID_MSG_CONFIRM_UNPAIR_DEVICE;
				tag = UNPAIR_CONNECTED_DEVICE_DIALOG_TAG;
			} else if (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND) {
				showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, "WRONG DONGLE", null);
				performCallback = false;
			} else if (state.isActiveTaskCancelable()) {
				promptUserToCancel(state.getActiveTaskTitle(), CANCEL_TASK_FORGET_DIALOG_TAG);
				performCallback = false;
			} else {
				int title = state.getActiveTaskTitle();
				showTaskUnavailableDialog(R.string.SID_FORMAT_USCAN_BUSY, title, CONNECTION_UNAVAILABLE_DIALOG_TAG);
				performCallback = false;
			}
		} else {
			// A device that is not active is sent to Bluetooth settings if it is still paired. If
			// it is no longer paired, confirming deletes it from the store.
			if (deviceManager.isDevicePaired(device)) {
				tag = UNPAIR_UNCONNECTED_DEVICE_DIALOG_TAG;
			} else {
				message_id = R.string.SID_MSG_CONFIRM_FORGET_DEVICE;
				tag = REMOVE_DEVICE_DIALOG_TAG;
			}
		}

		if (performCallback) {
			showAcceptDeclineDialog(message_id, tag, removeDeviceListener);
		}
	}
	
	/**
	 * Updates the firmware of a scanner
	 * 
	 * @param view
	 */
	public void onUpdateScannerClicked(View view) {
		// An unpaired device gets the flash error, and dismissing it opens the Bluetooth settings
		// screen through bluetoothListener.
		if (deviceManager.isDevicePaired(device)) {
			ConnectionActivityState state = connectionManager.getConnectionActivityState();
			int stateCode = state.getConnectionStateCode();
			
			// These states allow a version check whether or not this device is the active one.
			// INVALID_BOOTLOADER gets its own message, while INVALID_DEVICE falls through to the
			// cancel or busy branches.
			if ((stateCode == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE) || (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) || (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE) 
					|| (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO)
					) {
				boolean upToDate = deviceManager.isDeviceFirmwareUpToDate(device, prefsStore.getAvailableFirmwareUpdateInfo(), false);
				// Only an out-of-date device gets the confirmation. Accepting it goes through
				// initiateFirmwareUpdate, and declining it with this manual tag defers nothing.
				if (!upToDate) {
					showAcceptDeclineDialog(R.string.SID_MSG_CONFIRM_UPDATE_FIRMWARE, UPDATE_FIRMWARE_CONFIRMATION_DIALOG_TAG, confirmUpdateListener);
				} else {
					showSingleButtonDialog(R.string.SID_MSG_USCAN_CURRENT, null, null);
				}
			}  else if (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND) {
				showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, "WRONG DONGLE", null);
			} else if (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER) {
				showSingleButtonDialog(R.string.SID_MSG_INVALID_BOOTLOADER, null, null);
			} else if (state.isActiveTaskCancelable()) {
				promptUserToCancel(state.getActiveTaskTitle(), CANCEL_TASK_UPGRADE_DIALOG_TAG);
			} else {
				int title = state.getActiveTaskTitle();
				showTaskUnavailableDialog(R.string.SID_FORMAT_USCAN_BUSY, title, CONNECTION_UNAVAILABLE_DIALOG_TAG);
			}
		} else {
			showSingleButtonDialog(R.string.SID_MSG_FLASH_ERROR, UPDATE_FIRMWARE_CONFIRMATION_DIALOG_TAG, bluetoothListener);
		}
	}
	
	/**
	 * Connects to a scanner
	 * 
	 * @param view
	 */
	public void onConnectScannerClicked(View view) {
		if (deviceManager.isDevicePaired(device)) {
			// Check current state
			ConnectionActivityState state = connectionManager.getConnectionActivityState();
			int stateCode = state.getConnectionStateCode();
			
			// With no active connection, the attempt starts at once. The outcome returns through
			// connectionAttemptComplete, which closes the progress dialog.
			if (stateCode == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE) {
				openProgressDialog();
				connectToDevice();
			} else {
				UScanDevice activeDevice = connectionManager.getActiveDevice();
				// A connection already open to this same device needs nothing more, except in the
				// wrong-brand state, which falls through so a reconnect can happen.
				if ((activeDevice != null) && (activeDevice.isEqualToDevice(device)) && (stateCode != ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND)) {
					showSingleButtonDialog(R.string.SID_MSG_ALREADY_CONNECTED, CONNECTION_EXISTS_DIALOG_TAG, null);
				} else {
					// If another device is connected and idle, or a wrong-brand dongle is
					// attached, the old connection is closed before this one is attempted. In the
					// wrong-brand case, that waits until the warning is dismissed.
					if ((stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND) || (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE)) {
						if (stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND) {
							showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, "WRONG DONGLE", new UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener() {
								
								@Override
								public void singleButtonDialogDismissed(UScanSingleButtonAlertDialogFragment dialog) {
									connectionManager.closeDeviceConnection();
									openProgressDialog();
									connectToDevice();
								}
							});
						} else {
							connectionManager.closeDeviceConnection();
							openProgressDialog();
							connectToDevice();
						}
					} else if (state.isActiveTaskCancelable()) {
						promptUserToCancel(state.getActiveTaskTitle(), CANCEL_TASK_CONNECT_DIALOG_TAG);
					} else {
						int title = state.getActiveTaskTitle();
						showTaskUnavailableDialog(R.string.SID_FORMAT_USCAN_BUSY, title, CONNECTION_UNAVAILABLE_DIALOG_TAG);
					}
				}
			}
		} else {
			showSingleButtonDialog(R.string.SID_MSG_FLASH_BLUETOOTH_ERROR, UPDATE_FIRMWARE_CONFIRMATION_DIALOG_TAG, bluetoothListener);
		}
	}
	
	// Helper to determine the device
	private void configureDeviceFromIntent() {
		// The address under DEVICE_SETTINGS_ADDRESS_INTENT_KEY is the only link to the record.
		// Without it, device keeps its earlier value and nothing is redrawn; with no stored match,
		// device becomes null and only an error is logged.
		Bundle extras = getIntent().getExtras();
		String address = extras.getString(DEVICE_SETTINGS_ADDRESS_INTENT_KEY);
		
		if (address != null) {
			device = deviceManager.getDeviceStore().getDeviceByAddress(address);
			
			if (device != null) {
				configureLayoutFromDevice();
				checkForFirmwareUpdatePrompt();
			} else {
				Log.e("UScan", "Error resuming device settings, no device found: " + address);
			}
		} else {
			Log.e("UScan", "Error resuming device settings, no address in the launching intent.");
		}
	}
	
	// Helper to turn the device into the form
	private void configureLayoutFromDevice() {
		
		// Set the name
		nameField = (EditText) findViewById(R.id.device_settings_name_value);
		nameField.setText(device.description);
		
		// Check for connection status
		connectedIcon = (ImageView) findViewById(R.id.device_settings_uscan_connected);
		// The connected icon is tested against the connection manager's active device, while the
		// selected icon is tested against the last used address in preferences, so the two can
		// differ.
		UScanDevice activeDevice = connectionManager.getActiveDevice();
		if ((activeDevice != null) && (activeDevice.isEqualToDevice(device))) {
			UScanImageLoader.loadImageViewFromResource(connectedIcon, R.drawable.vci_on);
		} else {
			UScanImageLoader.loadImageViewFromResource(connectedIcon, R.drawable.vci_off);
		}

		// Display if device is currently selected. 
		selectedIcon = (ImageView) findViewById(R.id.device_settings_uscan_selected);
		String lastDeviceAddress = prefsStore.getLastDeviceAddress();
		// Case is ignored, so stored addresses that differ only in letter case still match. A null
		// last address never matches.
		if (device.address.equalsIgnoreCase(lastDeviceAddress)) {
			selectedIcon.setVisibility(View.VISIBLE);
		} else {
			selectedIcon.setVisibility(View.GONE);
		}
		
		// Set the firmware
		TextView firmwareView = (TextView) findViewById(R.id.device_settings_firmware_value);
		// In these numeric fields, -1 marks an unknown value. If either part of the version is -1,
		// the unknown text is shown; otherwise, for example, 2 and 15 show as "2.15".
		if ((device.appMajor == -1) || (device.appMinor == -1)) {
			firmwareView.setText(R.string.SID_MSG_UNKNOWN);
		} else {
			firmwareView.setText(device.appMajor + "." + device.appMinor);
		}
		
		// Set the boot version
		TextView bootView = (TextView) findViewById(R.id.device_settings_boot_value);
		if (device.bootVersion == -1) {
			bootView.setText(R.string.SID_MSG_UNKNOWN);
		} else {
			bootView.setText(Integer.toString(device.bootVersion));
		}
		
		// Set the brand
		TextView brandView = (TextView) findViewById(R.id.device_settings_brand_value);
		if (device.brand == -1) {
			brandView.setText(R.string.SID_MSG_UNKNOWN);
		} else {
			String[] brands = getResources().getStringArray(R.array.brand_array);
			
			// Brand values are offset by 1 from the array; clamp the index at 0
			int index = device.brand - 1;
			if (index < 0) {
				index = 0;
			}
			brandView.setText(brands[index]);
		}
		
		// Set the serial number
		TextView serialView = (TextView) findViewById(R.id.device_settings_serial_value);
		// The serial is a string, so it is treated as unknown when it is null or when it holds the
		// text "-1".
		if ((device.serialNum == null) || (device.serialNum.equalsIgnoreCase("-1"))) {
			serialView.setText(R.string.SID_MSG_UNKNOWN);
		} else {
			serialView.setText(device.serialNum);
		}
		
		// Bluetooth address
		TextView btView = (TextView) findViewById(R.id.device_settings_bluetooth_value);
		btView.setText(device.address);
		
		// Paired name
		TextView ownerView = (TextView) findViewById(R.id.device_settings_paired_value);
		ownerView.setText(device.name);
		
		// Status is only shown for white-listed devices
		TextView statusHeaderView = (TextView) findViewById(R.id.device_settings_status_header);
		TextView statusValueView = (TextView) findViewById(R.id.device_settings_status_value);
		// The product catalog decides visibility here. Both status views are shown or hidden
		// together, and their text is not set by this method.
		boolean isWhiteListed = productManager.getProductCatalog().isDeviceWhiteListed(device);
		if (isWhiteListed) {
			statusHeaderView.setVisibility(View.VISIBLE);
			statusValueView.setVisibility(View.VISIBLE);
		} else {
			statusHeaderView.setVisibility(View.GONE);
			statusValueView.setVisibility(View.GONE);
		}
	}
	
	// Helper to check for an update prompt (if connected)
	private void checkForFirmwareUpdatePrompt() {
		// This runs only when this device is the active one. At most one prompt is shown, checked
		// in the order bootloader, required update, optional update.
		UScanDevice activeDevice = connectionManager.getActiveDevice();
		if ((activeDevice != null) && (activeDevice.isEqualToDevice(device))) {
			if (connectionManager.doesActiveDeviceHaveInvalidBootLoader()) {
				showSingleButtonDialog(R.string.SID_MSG_INVALID_BOOTLOADER, null, null);
			} else if (connectionManager.doesActiveDeviceHaveRequiredUpdate()) {
				showAcceptDeclineDialog(R.string.SID_MSG_UPDATE_AVAIL_REQ, UPDATE_FIRMWARE_SUGGESTED_REQUIRED_DIALOG_TAG, confirmUpdateListener);
			} else if (connectionManager.doesActiveDeviceHaveOptionalUpdate()) {
				showAcceptDeclineDialog(R.string.SID_MSG_UPDATE_AVAIL_OPT, UPDATE_FIRMWARE_SUGGESTED_OPTIONAL_DIALOG_TAG, confirmUpdateListener);
			}
		}
	}
	
	// Helper to initiate firmware update
	private void initiateFirmwareUpdate() {
		UScanDevice activeDevice = connectionManager.getActiveDevice();
		// If this device is already connected, flashing starts at once. Any other connection is
		// closed first, and the flash waits for this device's connection result.
		if ((activeDevice != null) && (activeDevice.isEqualToDevice(device))) {
			performFirmwareUpdate();
		} else {
			if (activeDevice != null) {
				connectionManager.closeDeviceConnection();
			}
			// The flag is set before connecting. That way connectionAttemptComplete flashes right
			// after a successful attempt instead of refreshing the layout and prompting again.
			isUpdatePending = true;
			openProgressDialog();
			connectToDevice();
		}
	}
	
	// Helper to perform the update
	private void performFirmwareUpdate() {
		// This progress dialog stays up until loadProgramComplete closes and resets it.
		openProgressDialog(R.string.SID_MSG_FLASH_IN_PROGRESS);
		connectionManager.loadProgramOntoActiveDevice(this);
	}

	// Helper to connect to the device
	private void connectToDevice() {
		// This assumes configureLayoutFromDevice has already set device and selectedIcon. The last
		// used address is written before the attempt, so the device shows as selected even if the
		// connection then fails.
		prefsStore.setLastDeviceAddress(device.address);
		selectedIcon.setVisibility(View.VISIBLE);
		connectionManager.attemptDeviceConnectionAndReportStatus();
	}
	
	// Helper for firmware update listener
	private class UpdateFirmwareDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean accepted) {
			// Accepting any of the three firmware prompts leads to the same path. The tag matters
			// only when the user declines.
			if (accepted) {
				initiateFirmwareUpdate();
			} else {

				// Defer the update according to whether it is optional or required
				String tag = dialog.getTag();
				// A decline from the manual confirmation tag defers nothing, but every decline
				// still ends in attemptRebrand.
				if (tag.equals(UPDATE_FIRMWARE_SUGGESTED_OPTIONAL_DIALOG_TAG)) {
					connectionManager.deferLoadProgramOnActiveDevice(false);
				} else if (tag.equals(UPDATE_FIRMWARE_SUGGESTED_REQUIRED_DIALOG_TAG)) {
					connectionManager.deferLoadProgramOnActiveDevice(true);
				}
				
				attemptRebrand();
			}
		}
		
		@Override
		public void cancel() {
		}
	}
	
	/**
	 * An open activity-log process takes precedence: its cancel resumes in onProcessFinished.
	 * Otherwise the connection manager's running tasks are cancelled, and the click resumes in
	 * cancelOperationComplete.
	 */
	private void promptUserToCancel(int title_id, String tag){
		UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener listener;
			
		if(activityLogManger.getProcess() != null){
			listener = cancelScanListener;
		  }else{
			listener = cancelTaskListener;
		  }
    	
    	showCancelActiveTaskDialog(R.string.SID_FORMAT_CANCEL_TASK, title_id, tag, listener);	
		}
	
	/**
	 * Replays the button click named by a cancel tag; any other tag does nothing. Null is passed
	 * because none of the click handlers reads its view.
	 */
	private void performClickFromDialogTag(String tag){
		
		if (tag.equals(CANCEL_TASK_FORGET_DIALOG_TAG)) {
			// Forget the scanner
			onForgetScannerClicked(null);
		} else if (tag.equals(CANCEL_TASK_UPGRADE_DIALOG_TAG)) {
			// Upgrade the scanner
			onUpdateScannerClicked(null);
		} else if (tag.equals(CANCEL_TASK_CONNECT_DIALOG_TAG)) {
			// Connect the scanner
			onConnectScannerClicked(null);
		}
	}

	
	// Helper for bluetooth listener
	private class BluetoothDialogListener implements UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener {

		@Override
		public void singleButtonDialogDismissed(UScanSingleButtonAlertDialogFragment dialog) {
			// The single-button prompts for unpaired devices use this listener, so dismissing them
			// always sends the user to the system Bluetooth settings.
			startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
		}
	}
	
	// Helper for remove listener
	private class RemoveDeviceDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean accepted) {
			// Only an accepted dialog acts, branching on the tag chosen in onForgetScannerClicked;
			// a declined one changes nothing.
			if (accepted) {
				String tag = dialog.getTag();
				
				// If connected, close the connection
				if (tag.equals(DeviceSettingsActivity.UNPAIR_CONNECTED_DEVICE_DIALOG_TAG)) {
					connectionManager.closeDeviceConnection();
					
					// Unpairing is done from the Bluetooth settings
					startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
				}
				
				// Open settings
				if(tag.equals(DeviceSettingsActivity.UNPAIR_UNCONNECTED_DEVICE_DIALOG_TAG)){
					startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
				}else if (tag.equals(DeviceSettingsActivity.REMOVE_DEVICE_DIALOG_TAG)) {
					// Cache active device
					UScanDevice activeDevice = connectionManager.getActiveDevice();
					
					// Close the connection to the active device if this is the device to be removed
					if ((activeDevice != null) && (activeDevice.isEqualToDevice(device))) {
						connectionManager.closeDeviceConnection();
					}
					
					// Remove the device (regardless of whether or not it is connected)
					deviceManager.getDeviceStore().deleteDevice(device);
					
					// Determine if this was the last used device, and if so...
					String lastDeviceAddress = prefsStore.getLastDeviceAddress();
					// The device is deleted first, so getAllDevices no longer contains it and
					// index 0 is always some other stored device.
					if (device.address.equalsIgnoreCase(lastDeviceAddress)) {

						// ... set the last used device to another stored one, if possible...
						List<UScanDevice> devices = deviceManager.getDeviceStore().getAllDevices();
						if ((devices != null) && (devices.size() > 0)) {
							prefsStore.setLastDeviceAddress(devices.get(0).address);
						} else {

							// ... or null the last used
							prefsStore.setLastDeviceAddress(null);
						}
					}
					
					// The screen closes because its device no longer exists in the store. The
					// unpair branches leave it open, and it re-reads the device on return.
					finish();
				}
			}
		}
		
		@Override
		public void cancel() {
		}
	}
	
	private class CancelScanDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

		@Override
		 public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean accepted) {
			if (accepted) {
				// The tag is stored in pendingCancelTaskDialogTag for onProcessFinished, and the
				// progress dialog covers the wait until the process ends.
				pendingCancelTaskDialogTag = dialog.getTag();
				openProgressDialog();
				activityLogManger.cancelProcess();
			}			
		 }
		
		 @Override 
		 public void cancel() {}
	}
	
	private class CancelTaskDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean accepted) {
			if (accepted) {
				// This tag is stored in pendingCancelScanDialogTag, which cancelOperationComplete
				// reads once the connection manager reports that the cancel is done.
				pendingCancelScanDialogTag = dialog.getTag();
				openProgressDialog();
				connectionManager.cancelRunningTasks();
			}
		}
		
		@Override 
		public void cancel() {}
	}
	
	private class DeviceSettingsActivityManagerDelegate extends SimpleActivityLogManagerDelegate{
		
		@Override
        public void onProcessFinished(ActivityLogEntryProcess process, boolean wasCancelled) {
			// The tag stored by CancelScanDialogListener is read back here. The original click is
			// replayed once the process finishes, whether it was cancelled or ended on its own.
			if (pendingCancelTaskDialogTag != null) {
				closeProgressDialog();
				String tag = pendingCancelTaskDialogTag;
				// The tag is cleared before the replay because the replayed click can open another
				// cancel prompt and store a new tag.
				pendingCancelTaskDialogTag = null;
				performClickFromDialogTag(tag);
			} 
        }
	}
	
	private class DeviceSettingsConnectionStoreEventHandler extends SimpleConnectionManagerDelegate {
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate#connectionAttemptComplete(java.lang.Integer, com.belralix.vcicomm.VCIConnection,
		 * com.belralix.vcicomm.entities.UScanDevice)
		 */
		@Override
		public void connectionAttemptComplete(Integer responseCode, VCIConnection connection, UScanDevice device) {
			// Hide the progress dialog
			if (isProgressDialogOpen) {
				closeProgressDialog();
			}
			Log.e("gana","Settings connectionAttemptComplete - lastConnectionAttemptResponseCode ->"+responseCode);
			// See if we succeeded
			if (device == null) {
				
				// If the dongle is of the wrong brand, inform the user
				if(responseCode.intValue() == 9){
					// Code 9 gets the wrong-brand dialog. Any other failure is reported only while
					// the device store is open.
					if (isProgressDialogOpen) {
						closeProgressDialog();
					}
					
					showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED,"WRONG_BRAND", null);
				}else if (deviceManager.getDeviceStore().isOpen()) {
					// If failed, report it
					showSingleButtonDialog(R.string.SID_MSG_USCAN_NOTDETECTED, CONNECTION_FAILED_DIALOG_TAG, null);
				}
			
				// Drop any pending update
				if (isUpdatePending) {
					// A failed attempt drops the pending update, so a later successful connection
					// does not start flashing by itself.
					isUpdatePending = false;
				}
				
			} else if (DeviceSettingsActivity.this.device.isEqualToDevice(device)) {
				// A pending update applies to this attempt only
				boolean updatePending = isUpdatePending;
				// The flag is cleared for every code, including ones outside 4 to 9, which show
				// nothing. Attempts reported for some other device match no branch and are
				// ignored.
				isUpdatePending = false;
				
				// If the dongle is of the wrong brand, inform the user
				if(responseCode.intValue() == 9){
					if (isProgressDialogOpen) {
						closeProgressDialog();
					}
					
					showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED,"WRONG_BRAND", null);
				}else if ((responseCode.intValue() == 4) || (responseCode.intValue() == 5)
						|| (responseCode.intValue() == 6) || (responseCode.intValue() == 7) 
						|| (responseCode.intValue() == 8)) {
					
					// If a pending update to do once connected
					if (updatePending) {
						isUpdatePending = false;
						// A pending update with codes 4 to 8 starts flashing directly, which skips
						// the layout refresh and the prompts for 5 and 6.
						performFirmwareUpdate();
					} else {
						
						// Get the latest device, and reconfigure
						DeviceSettingsActivity.this.device = deviceManager.getDeviceStore().getDeviceByAddress(DeviceSettingsActivity.this.device.address);
						configureLayoutFromDevice();
						
						// Once set up, perform the firmware update check (5: optional, 6: required)
						if (responseCode.intValue() == 5) {
							showAcceptDeclineDialog(R.string.SID_MSG_VCI_UPDATE_AVAILABLE, UPDATE_FIRMWARE_SUGGESTED_OPTIONAL_DIALOG_TAG, confirmUpdateListener);
						} else if (responseCode.intValue() == 6) {
							showAcceptDeclineDialog(R.string.SID_MSG_VCI_UPDATE_REQUIRED, UPDATE_FIRMWARE_SUGGESTED_REQUIRED_DIALOG_TAG, confirmUpdateListener);
						} else {
							// Codes 4, 7 and 8 need no prompt and go straight to attemptRebrand,
							// as a declined prompt does in UpdateFirmwareDialogListener.
							attemptRebrand();
						}
					}
				} 
			}
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate#connectionClosed()
		 */
		@Override
		public void connectionClosed() {
			// Remove the progress dialog
			if (isProgressDialogOpen) {
				// The active device is not checked, so any closed connection turns the icon off,
				// even one to another device.
				closeProgressDialog();
			}
			
			// Update the connection UI
			UScanImageLoader.loadImageViewFromResource(connectedIcon, R.drawable.vci_off);
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate#cancelOperationComplete()
		 */
		@Override
		public void cancelOperationComplete() {
			// If there was a pending prompt, carry on
			if (pendingCancelScanDialogTag != null) {
				// Without a stored tag, which happens when the cancel was not started from this
				// screen's task prompt or the screen paused meanwhile, this does nothing.
				closeProgressDialog();
				String tag = pendingCancelScanDialogTag;
				pendingCancelScanDialogTag = null;
				performClickFromDialogTag(tag);
			}
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate#loadProgramComplete(boolean, boolean)
		 */
		@Override
		public void loadProgramComplete(boolean succeeded, boolean isCanceled) {
			// Reset the progress dialog
			closeAndResetProgressDialog();
			Log.d("UScan", "DeviceSettingsActivity:  program load complete: " + succeeded);

			// Only succeeded picks the message, and both outcomes use the same dialog tag. On
			// success, a fresh progress dialog opens before the done message.
			if (!succeeded) {
				showSingleButtonDialog(R.string.SID_MSG_FLASH_ERROR_HELP, UPDATE_FIRMWARE_FAILURE_DIALOG_TAG, null);
			}else{
				openProgressDialog();
				showSingleButtonDialog(R.string.SID_MSG_FLASH_DONE, UPDATE_FIRMWARE_FAILURE_DIALOG_TAG, null);
			}
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate#requiresActivePing()
		 */
		@Override
		public boolean requiresActivePing() {
			// This always answers true, and it is asked only while the handler is registered, that
			// is, while this screen is resumed.
			return true;
		}
		
	}

}
