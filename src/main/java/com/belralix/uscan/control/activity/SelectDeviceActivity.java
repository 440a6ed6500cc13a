package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.List;

/**
 * Lets the user pick which paired scanner to use when none is remembered. The pick becomes the
 * last device used, and the screen closes; the landing page then connects to it when it resumes.
 */
public class SelectDeviceActivity extends UScanDeviceListActivityBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!isFinishing())
		{
			setContentView(R.layout.activity_select_device);

			deviceList = (ListView) findViewById(R.id.select_device_uscan_list);
			deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					prefsStore.setLastDeviceAddress(devices.get(position).address);
					finish();
				}
			});
		}
	}

	/**
	 * Only scanners that are still paired can be connected to.
	 */
	@Override
	protected List<UScanDevice> getListedDevices()
	{
		return deviceManager.getAllPairedUScanDevices();
	}

	public void onPairNewScannerClicked(View targetView)
	{
		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}
}
