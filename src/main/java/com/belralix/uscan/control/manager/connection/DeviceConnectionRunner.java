/*
 * Reconnects to the dongle saved last and turns the outcome into an integer status that goes to
 * every ConnectionManager delegate. attemptDeviceConnectionAndReportStatus either reports at once
 * for an already active device or starts DeviceConnectionTask in the background. A task result of
 * -1 schedules a CheckVersion task, whose result comes back through handleMessage. The two task
 * fields are the shared state: isActive and cancelTask read them, and each completion path clears
 * its own field before reporting.
 */
package com.belralix.uscan.control.manager.connection;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.CheckVersion;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VCIDeviceUtils;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.Date;
import java.util.Set;

/**
 * This task runner is a little different than the others. The class is being used as an
 * intermediate "wrapper" around an AsyncTask that goes through the process of connecting
 * to the last used dongle. Once finished it returns a status code that represents where
 * the "process to get connected" finished.
 * 
 */
public class DeviceConnectionRunner extends ConnectionHandler {

	/**
	 * Runs after the delay set in processDeviceConnectionTaskResult; the null check makes it do
	 * nothing if cancelTask cleared the version task during that wait.
	 */
	private class CheckVersionRunnable implements Runnable {
		@Override
		public void run() {
			if (activeCheckVersionTask != null) {
				UScanParallelAsyncTaskExecutor.executeTask(activeCheckVersionTask, 
						connectionManager.getActiveConnection());
			}
		}		
	}
	
	/**
	 * Returns 0 when Bluetooth is off, 1 when no paired dongle matches the prefix, 2 when there is
	 * no saved address or no matching stored or Bluetooth device, 3 when connecting fails, and
	 * otherwise the status from reportStatusOfActiveDevice.
	 */
	private class DeviceConnectionTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Integer isConnected;
			
			if (connectionManager.getActiveDevice() != null) {
				isConnected = reportStatusOfActiveDevice();
			} else if (VCIDeviceUtils.isBTEnabled()) {
				DeviceManager deviceMgr = connectionManager.getDeviceManager();
				Set<BluetoothDevice> btDevices = VCIDeviceUtils.getAllPairedUScanDevices(deviceMgr.getDongleDeviceAddressPrefix());
				if (btDevices.size() > 0) {
					// Newly paired dongles are stored first so the lookup by saved address below
					// can find them.
					deviceMgr.updateUScanDeviceSetFromBluetoothDeviceSet(btDevices);
					
					SharedPreferencesStore prefStore = connectionManager.getPreferencesStore();
					String address = prefStore.getLastDeviceAddress();
					if (address != null) {
						UScanDevice newDevice = deviceMgr.getDeviceStore().getDeviceByAddress(address);
						if (newDevice != null) {
							BluetoothDevice newBTDevice = VCIDeviceUtils.getBTDeviceForUScanDevice(newDevice);
							if (newBTDevice != null) {
								// The state-changing flag is raised only around the connect and
								// its bookkeeping, and it is lowered on both outcomes.
								connectionManager.setConnectionStateChangingInternal(true);
								VCIConnection newConnection = new VCIConnection(connectionManager.getApplicationContext(), newBTDevice);
								newConnection.connect();
								if (newConnection.isConnected()) {
									// The listener, device and connection are set only after a
									// successful connect, so the status check below examines the
									// new device.
									newConnection.addConnectionListener(connectionHandler);
									connectionManager.setActiveDevice(newDevice);
									connectionManager.setActiveConnection(newConnection);
									prefStore.setDongleConnected(true);
									
									isConnected = reportStatusOfActiveDevice();
									// Status 9 is a dongle of another brand; the saved address is
									// cleared so the next attempt does not reconnect to it, while
									// this connection stays active.
									if(isConnected.intValue()==9){
										prefStore.setLastDeviceAddress(null);		
										Log.e("gana", this.getClass().getCanonicalName()+" - CONNECTION_STATE_CONNECTED_WRONG_BRANDED_DONGLE in "+DeviceConnectionRunner.class.getName());										
									}
								} else {
									// A failed connect clears the active pair and the saved
									// address, so the next attempt starts again from the
									// paired-device lookup.
									connectionManager.setActiveDevice(null);
									connectionManager.setActiveConnection(null);
									prefStore.setLastDeviceAddress(null);
									
									isConnected = 3;
								}
								connectionManager.setConnectionStateChangingInternal(false);
							} else {
								prefStore.setLastDeviceAddress(null);
								isConnected = 2;
							}
						} else {
							prefStore.setLastDeviceAddress(null);
							isConnected = 2;
						}
					} else {
						isConnected = 2;
					}
				} else {
					isConnected = 1;
				}
			} else {
				isConnected = 0;
			}
			
			return isConnected;
		}

		@Override
		protected void onPostExecute(Integer isConnected) {
			// A cancelled task skips result handling, because cancelTask has already cleared the
			// field and the notification.
			if (!isCancelled()){
				processDeviceConnectionTaskResult(isConnected);
			}
		}		
	}
	
	private CheckVersion activeCheckVersionTask;
	private DeviceConnectionTask activeConnectionTask;
	private VciConnectionHandler connectionHandler;
	private boolean isBluetoothAdapterInitialized;
	
	public DeviceConnectionRunner(ConnectionManager connectionManager, VciConnectionHandler connectionHandler) {
		super(connectionManager);
		this.connectionHandler = connectionHandler;
		
		isBluetoothAdapterInitialized = false;
	}
	
	public ConnectionTaskLaunchResult attemptDeviceConnectionAndReportStatus() {
		ConnectionTaskLaunchResult result;
		
		// The adapter lookup repeats on each call until it once returns non-null.
		if (!isBluetoothAdapterInitialized) {
			isBluetoothAdapterInitialized = VCIDeviceUtils.getUScanBluetoothAdapter() != null;
		}

		// With a device already active, the status is reported synchronously, the notification is
		// left alone, and the result says no task was launched.
		if (connectionManager.getActiveDevice() != null) {
			processCurrentStatusResult(reportStatusOfActiveDevice(), false);
			result = new ConnectionTaskLaunchResult(false, null);
		} else {
			ConnectionActivityState state = connectionManager.getConnectionActivityState();
			// When the connection activity is unavailable, nothing is launched and that state is
			// returned to the caller.
			if (state.getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE) {
				result = new ConnectionTaskLaunchResult(false, state);
			} else {
				connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING, 
						R.string.SID_MSG_NOTIFICATION_CONNECTING, true);
				
				result = new ConnectionTaskLaunchResult(true, null);
				
				activeConnectionTask = new DeviceConnectionTask();
				// The cast passes null as the whole varargs array.
				UScanParallelAsyncTaskExecutor.executeTask(activeConnectionTask, (Void[])null);
			}
		}
		
		return result;
	}

	@Override
	public boolean cancelTask() throws LeoException {
		boolean cancelledTask = false;

		// Only one task is cancelled, with the connection task taking precedence. Clearing the
		// field makes isActive false at once, and cancel(false) lets a running doInBackground
		// finish, though its result is then dropped.
		if (isActive()) {
			cancelledTask = true;
			
			if (activeConnectionTask != null) {
				activeConnectionTask.cancel(false);
				activeConnectionTask = null;
			} else if (activeCheckVersionTask != null) {
				activeCheckVersionTask.cancel(false);
				activeCheckVersionTask = null;
			}

			connectionManager.getPowerManager().cancelConnectionActivityNotification();
		}
		
		return cancelledTask;
	}

	@Override
    public boolean canTaskCancel() {
    	return false;
    }

    @Override
    public int getActiveTaskCode() {
    	return 1;
    }

    @Override
    public int getActiveTaskResourceId() {
    	return R.string.SID_MSG_CONNECTION_ATTEMPT;
    }

    @Override
    public boolean isActive() {
    	return (activeConnectionTask != null || activeCheckVersionTask != null);
    } 	
	
    @Override
    public void handleMessage(Message msg) {
    	// Only CheckVersion results are handled; that task received this runner as its handler.
    	if (msg.obj instanceof CheckVersion.Result) {
        	CheckVersion.Result result = (CheckVersion.Result)msg.obj;
        	
        	processCheckVersionTaskResult(result);
        } 
    }
	
	/**
	 * A brand mismatch gives 8 under the ALLSTATE setting and 9 otherwise. Otherwise the first
	 * true check wins: -1 for a firmware check, 4 for a bad boot loader, 6 for a required update,
	 * 5 for an optional update, 7 when a description is needed, and 8 when none apply. For
	 * example, a device with a required update that also needs a description yields 6.
	 */
	private Integer reportStatusOfActiveDevice() {
		Integer status;
		
		if (!connectionManager.doesActiveDeviceHasSelectedBrand()){
			if(AppConstants.SELECTEDBRAND==Brand.ALLSTATE) status = 8;
			else {
				status = 9;
				Log.e("gana", "reportStatusOfActiveDevice WRONG DONGLE!!");
			}
		}
		else{
			if (connectionManager.doesActiveDeviceRequireFirmwareCheck()) {
				status = -1;		
			} else if (connectionManager.doesActiveDeviceHaveInvalidBootLoader()) {
				status = 4;
			} else if (connectionManager.doesActiveDeviceHaveRequiredUpdate()) {
				status = 6;
			} else if (connectionManager.doesActiveDeviceHaveOptionalUpdate()) {
				status = 5;
			} else if (connectionManager.doesActiveDeviceRequireDescription()) {
				status = 7;
			} else {
				status = 8;
			}
		}
		return status;
	}
	
	/**
	 * stopNotification is false only on the synchronous path from
	 * attemptDeviceConnectionAndReportStatus; the stored code is the one every delegate receives.
	 */
	private void processCurrentStatusResult(Integer connectedStatus, boolean stopNotification) {
		if (stopNotification) {
			connectionManager.getPowerManager().cancelConnectionActivityNotification();
		}
		
		// a pending firmware check is reported as a failed connection
		if (connectedStatus.intValue() == -1) {
			connectedStatus = 3;
		} 

		connectionManager.setActiveConnectionResultCode(connectedStatus);		
		connectionManager.startPingThreadIfNeeded(false);

		VCIConnection connection = connectionManager.getActiveConnection();
		UScanDevice device = connectionManager.getActiveDevice();
		for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
			delegate.connectionAttemptComplete(connectedStatus, connection, device);
		}

		connectionManager.checkForPostTaskCompleteDisconnect();
	}
	
	/**
	 * The field is cleared first so isActive reflects only a version check scheduled next. For
	 * example, -1 creates CheckVersion and posts the runnable with a delay of 3500, and any other
	 * status is reported straight away.
	 */
	private void processDeviceConnectionTaskResult(Integer startVINLookup) {
		boolean cancelled = activeConnectionTask.isCancelled();
		activeConnectionTask = null;

		if (cancelled) {
			connectionManager.closeDeviceConnection(false);
		} else if (startVINLookup.intValue() == -1) {
			// the firmware version has to be read from the dongle first, after a short delay
			activeCheckVersionTask = new CheckVersion(connectionManager.getApplicationContext(), this);
			postDelayed(new CheckVersionRunnable(), 3500);
		} else {
			processCurrentStatusResult(startVINLookup, true);
		}
	}
	
	private void processCheckVersionTaskResult(CheckVersion.Result result) {
		boolean cancelled = activeCheckVersionTask.isCancelled();
		activeCheckVersionTask = null;

		if (!cancelled) {
			// A null or failed result closes the connection and is reported as status 3.
			if (result == null || result.isFailure()) {
				connectionManager.closeDeviceConnection(false);
				Log.e("UScan", "VCI CheckVersion failed: " + (result != null ? result.msg : null));
				processCurrentStatusResult(3, true);
			} else {
				UScanDevice device = connectionManager.getActiveDevice();
				// The values read from the dongle are copied onto the active device, stamped and
				// saved, so the status below is computed from them.
				device.appMajor = result.majorVersion;
				device.appMinor = result.minorVersion;
				device.boardID = result.boardId;
				device.bootVersion = result.bootVersion;
				device.brand = result.brand;
				device.burnDate = result.burnDate;
				device.burnLocation = result.burnLocation;
				device.productID = result.productId;
				device.serialNum = result.serialNumber;
				device.modified = new Date();
				
				DeviceStore store = connectionManager.getDeviceManager().getDeviceStore();
				store.updateDevice(device);
				
				Integer status = reportStatusOfActiveDevice();				
				processCurrentStatusResult(status, true);
			}
		}
	}

}//end of class
