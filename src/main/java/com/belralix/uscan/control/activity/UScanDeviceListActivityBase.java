package com.belralix.uscan.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.connection.DeviceManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that list the user's scanners. The subclass sets deviceList from its
 * layout; the list is rebuilt on every resume, after the paired scanners the store does not
 * know yet have been added to it. Each row marks the connected scanner and the last one used.
 */
public abstract class UScanDeviceListActivityBase extends UScanActivityBase
{
	protected ListView deviceList;
	protected List<UScanDevice> devices;
	protected DeviceListAdapter deviceAdapter;
	protected DeviceManager deviceManager;
	protected SharedPreferencesStore prefsStore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!isFinishing())
		{
			deviceManager = DeviceManager.getManager(this);
			prefsStore = SharedPreferencesStore.getStore(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		setListAdapter();
	}

	protected void setListAdapter()
	{
		deviceManager.updateUScanDeviceSetFromBluetoothDeviceSet();

		devices = getListedDevices();

		deviceAdapter = new DeviceListAdapter(this, devices);
		deviceAdapter.setConnectedDevice(connectionManager.getActiveDevice());
		deviceAdapter.setSelectedDeviceAddress(prefsStore.getLastDeviceAddress());
		deviceList.setAdapter(deviceAdapter);
	}

	/**
	 * Every scanner the store knows, paired or not, so one that is no longer paired can still be
	 * opened and forgotten.
	 */
	protected List<UScanDevice> getListedDevices()
	{
		List<UScanDevice> storedDevices = deviceManager.getDeviceStore().getAllDevices();

		return (storedDevices != null) ? storedDevices : new ArrayList<UScanDevice>();
	}

	/**
	 * One row per scanner (list_item_configure_device): its name, whether it is the connected
	 * one, and whether it is the last one used.
	 */
	protected static class DeviceListAdapter extends ArrayAdapter<UScanDevice>
	{
		private UScanDevice connectedDevice;
		private String selectedDeviceAddress;

		public DeviceListAdapter(Context context, List<UScanDevice> devices)
		{
			super(context, R.layout.list_item_configure_device, devices);
		}

		public void setConnectedDevice(UScanDevice connectedDevice)
		{
			this.connectedDevice = connectedDevice;
		}

		public void setSelectedDeviceAddress(String selectedDeviceAddress)
		{
			this.selectedDeviceAddress = selectedDeviceAddress;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;

			if (row == null)
			{
				row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_configure_device, parent, false);
			}

			UScanDevice device = getItem(position);

			TextView nameView = (TextView) row.findViewById(R.id.list_item_settings_uscan_name);
			nameView.setText(device.toString());

			ImageView connectedView = (ImageView) row.findViewById(R.id.list_item_settings_uscan_connected);
			connectedView.setVisibility(device.isEqualToDevice(connectedDevice) ? View.VISIBLE : View.INVISIBLE);

			ImageView selectedView = (ImageView) row.findViewById(R.id.list_item_settings_uscan_selected);
			boolean isSelected = (device.address != null) && device.address.equalsIgnoreCase(selectedDeviceAddress);
			selectedView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

			return row;
		}
	}
}
