/*
 * Static helpers over the default Bluetooth adapter: they list bonded devices, find one by
 * address, test device names against a filter, and check or request that Bluetooth is on. Helpers
 * that check for a missing adapter return null, false or an empty set.
 */
package com.belralix.vcicomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.belralix.vcicomm.entities.UScanDevice;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VCIDeviceUtils {

	// Devices whose name contains this marker are always treated as scan devices
	private static final String bootModel = "[Model]";
	public static final int EnableBluetoothCommand = 117;
	
	public static BluetoothAdapter getUScanBluetoothAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}
	
	
	/**
	 * Returns null when there is no Bluetooth adapter, unlike getAllPairedUScanDevices, which
	 * returns an empty set.
	 */
	public static Set<BluetoothDevice> getPairedDevices(){
		Set<BluetoothDevice> rval = null;
		BluetoothAdapter bluetoothAdapter = getUScanBluetoothAdapter();
		if (bluetoothAdapter != null) {
			rval = bluetoothAdapter.getBondedDevices();
		}
		return rval;
	}

	/**
	 * Returns the first bonded device whose address equals the given one, or null if none matches;
	 * unlike the other helpers, it does not check for a missing adapter.
	 */
	public static BluetoothDevice getBTDeviceForUScanDevice(UScanDevice uscanDevice) {
		BluetoothDevice rval = null;
		BluetoothAdapter bluetoothAdapter = getUScanBluetoothAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			if (device.getAddress().equals(uscanDevice.address)) {
				rval = device;
				break;
			}
		}
		return rval;
	}

	public static boolean anyUScanDonglesPaired(String filter) {
		BluetoothAdapter bluetoothAdapter = getUScanBluetoothAdapter();
		if (bluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : pairedDevices) {
				if (isUScanDevice(device, filter)) {
					return true;
				}
			}
		}
		return false;
	}

	public static Set<BluetoothDevice> getAllPairedUScanDevices(String filter) {
		Set<BluetoothDevice> rval = new HashSet<BluetoothDevice>();
		BluetoothAdapter bluetoothAdapter = getUScanBluetoothAdapter();
		if (bluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : pairedDevices) {
				if (isUScanDevice(device, filter)) {
					rval.add(device);
				}
			}
		}
		return rval;
	}

	/**
	 * Matches case-insensitively when the name contains the filter; for example, filter "abc"
	 * matches "XABCY". The marker match is case-sensitive. A null device or unnamed device never
	 * matches, and filter must be non-null once a name is present.
	 */
	public static boolean isUScanDevice(BluetoothDevice device, String filter) {
		boolean result = false;
		if (device != null && device.getName() != null) {
			result = device.getName().toUpperCase().contains(filter.toUpperCase());
			if(device.getName().contains(bootModel)){
				result = true;
			}
		}
		return result;
	}

	public static boolean isBTEnabled() {
		BluetoothAdapter bluetoothAdapter = getUScanBluetoothAdapter();
		if(bluetoothAdapter != null){
			return bluetoothAdapter.isEnabled();
		}
		return false;
	}
	
	public static Intent getEnableBluetoothIntent() {
		return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	}

}
