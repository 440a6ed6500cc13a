/*
 * Lists scanner devices and keeps the list current. A connection delegate registered between
 * onResume and onPause refreshes the adapter whenever a connection attempt completes or a
 * connection closes. Tapping a device opens DeviceSettingsActivity with that device's address, and
 * a button opens the system Bluetooth settings so that a new scanner can be paired. The fields
 * devices, deviceAdapter, deviceList, connectionManager and prefsStore come from
 * UScanDeviceListActivityBase.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

public class DeviceListActivity extends UScanDeviceListActivityBase
{
	private DeviceListItemClickListener			deviceClickListener;
	private DeviceListConnectionStoreEventHandler	connectionEventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!isFinishing())
		{
			setContentView(R.layout.activity_device_list);

			deviceClickListener = new DeviceListItemClickListener();
			connectionEventHandler = new DeviceListConnectionStoreEventHandler();

			// The click listener is attached once here, and list contents are supplied later
			// through the adapter.
			deviceList = (ListView) findViewById(R.id.device_list_uscan_list);
			deviceList.setOnItemClickListener(deviceClickListener);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Paired with removal in onPause so that updates arrive only while the list is in the
		// foreground.
		connectionManager.addDelegate(connectionEventHandler);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		connectionManager.removeDelegate(connectionEventHandler);
	}

	public void onPairNewScannerClicked(View targetView)
	{
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}

	/**
	 * If no device list has been loaded yet, the adapter is built from scratch. Otherwise the
	 * existing adapter is given the connected device and the last used address, then redrawn.
	 */
	private void updateListAdapter()
	{
		if (devices == null)
		{
			setListAdapter();
		}
		else
		{
			deviceAdapter.setConnectedDevice(connectionManager
					.getActiveDevice());
			deviceAdapter.setSelectedDeviceAddress(prefsStore
					.getLastDeviceAddress());
			deviceAdapter.notifyDataSetChanged();
		}
	}

	private class DeviceListItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// The position indexes the devices list directly, so that list and the adapter must
			// stay in the same order.
			UScanDevice deviceItem = devices.get(position);

			Intent intent = new Intent(DeviceListActivity.this,
					DeviceSettingsActivity.class);
			intent.putExtra("DEVICE_SETTINGS_ADDRESS_INTENT_KEY",
					deviceItem.address);
			startActivity(intent);
		}
	}

	private class DeviceListConnectionStoreEventHandler extends
			SimpleConnectionManagerDelegate
	{
		@Override
		public boolean requiresActivePing()
		{
			return true;
		}

		@Override
		public void connectionAttemptComplete(Integer attemptId,
				VCIConnection connection, UScanDevice device)
		{
			updateListAdapter();
		}

		@Override
		public void connectionClosed()
		{
			updateListAdapter();
		}
	}
}
