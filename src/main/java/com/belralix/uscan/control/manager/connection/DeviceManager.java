package com.belralix.uscan.control.manager.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.vcicomm.VCIDeviceUtils;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for managing access and pairing activity with remote Dongle
 * devices (i.e. discovery and pairing behaviors).  Specifically, it will ensure all paired
 * devices are stored in local databases (for persistent storage on repeat uses of the app) 
 * as well as facilitate working new Dongle devices into the app (creation of "UScanDevice" 
 * entity objects used by other areas of the app).
 * 
 */
public class DeviceManager {

	/**
	 * Created lazily under the class lock from the application context.
	 */
	private static DeviceManager singletonManager = null;
	
	private DeviceStore deviceStore;
	private String dongleDeviceAddressPrefix;
	
	private DeviceManager(Context context) {
		deviceStore = DeviceStore.getDeviceStore(context);
		// This prefix filters system-paired Bluetooth devices down to dongles.
		dongleDeviceAddressPrefix = context.getResources().getString(R.string.dongle_prefix);
	}
	
	/**
	 * Provides access to the singleton instance
	 */
	public static synchronized DeviceManager getManager(Context context) {
		if (singletonManager == null) {
			singletonManager = new DeviceManager(context.getApplicationContext());
		}
		
		return singletonManager;
	}
	
	/**
	 * Gets the device storage instance used by the device manager 
	 */
	public DeviceStore getDeviceStore() {
		return deviceStore;
	}
	
	public String getDongleDeviceAddressPrefix() {
		return dongleDeviceAddressPrefix;
	}
	
	/**
	 * Updates the local device store with any new/unknown remote bluetooth devices (i.e. devices 
	 * paired at a system level that don't exist in the local device store for this device will be 
	 * added).
	 */
	public void updateUScanDeviceSetFromBluetoothDeviceSet() {
		Set<BluetoothDevice> btDevices = VCIDeviceUtils.getAllPairedUScanDevices(dongleDeviceAddressPrefix);
		updateUScanDeviceSetFromBluetoothDeviceSet(btDevices);
		
		Log.d("UScan", "Setting device list: " + btDevices + " :: " + btDevices.size());
	}
	
	/**
	 * Updates the local device store with any new/unknown remote bluetooth devices (i.e. devices 
	 * paired at a system level that don't exist in the local device store for this bluetooth device
	 * set will be added).
	 */
	public void updateUScanDeviceSetFromBluetoothDeviceSet(Set<BluetoothDevice> btDevices) {
		for (BluetoothDevice btDev : btDevices) {
			UScanDevice device = deviceStore.getDeviceByAddress(btDev.getAddress());
			// Only unknown addresses get a record, flagged as new. Existing records and their
			// firmware fields are left untouched.
			if (device == null) {
				device = new UScanDevice();
				device.address = btDev.getAddress();
				device.name = btDev.getName();
				device.created = new Date();
				device.newDevice = true;
				
				deviceStore.createDevice(device);
			}
		}
	}
	
	/**
	 * Rebuilds the list of U-Scan devices, by attempting to match all system-paired Bluetooth devices to 
	 * their corresponding locally-known U-Scan devices (by address)
	 */
	public List<UScanDevice> getAllPairedUScanDevices() {
		// Paired devices missing from the store are skipped, so run the store update first to
		// include them.
		Set<BluetoothDevice> btDevices = VCIDeviceUtils.getAllPairedUScanDevices(dongleDeviceAddressPrefix);
		
		List<UScanDevice> devices = new ArrayList<UScanDevice>();
		
		for (BluetoothDevice btDev : btDevices) {
			UScanDevice device = deviceStore.getDeviceByAddress(btDev.getAddress());
			if (device != null){
				devices.add(device);
			}
		}
		
		return devices;
	}
	
	/**
	 * Inspects the supplied U-Scan device to determine if it is still paired with the system (i.e. 
	 * should still be presented to the user when displaying the list of available paired devices)
	 */
	public boolean isDevicePaired(UScanDevice device) {
		// A device counts as paired while a Bluetooth device can still be resolved for it.
		BluetoothDevice btDevice = VCIDeviceUtils.getBTDeviceForUScanDevice(device);
		return (btDevice != null);
	}
	
	/**
	 * Determines whether or not the specified device's firmware level is at or above the supplied firmware 
	 * version, taking the deferred fields into account
	 */
	public boolean isDeviceFirmwareUpToDate(UScanDevice device, FirmwareUpdateInfo newFirmware) {
		return isDeviceFirmwareUpToDate(device, newFirmware, true);
	}
	
	/**
	 * Determines whether or not the specified device's firmware level is at or above the supplied firmware 
	 * version (based on comparison of appropriate fields, per the application settings)
	 */
	public boolean isDeviceFirmwareUpToDate(UScanDevice device, FirmwareUpdateInfo newFirmware, boolean considerDeferred) {
		// Major is compared first and minor only when majors are equal. Device 2.5 against
		// firmware 2.3 is up to date, while 1.9 against 2.0 is not. When considerDeferred is set
		// and an update was deferred, a deferred version passing the same test also counts.
		return (((device.appMajor >= newFirmware.major && (device.appMajor != newFirmware.major || device.appMinor >= newFirmware.minor))) || 
		        (considerDeferred && device.updateDeferred && 
				 ((device.deferredAppMajor >= newFirmware.major && (device.deferredAppMajor != newFirmware.major || device.deferredAppMinor >= newFirmware.minor)))));
	}
	
}//end of class
