package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.WhiteListSerialNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import host.AppHost;
import webservice.WebService;

/**
 * The start from the launcher: the splash builds the database and the managers, makes the start-up web calls and
 * routes to the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/** A start after an upgrade, with a last vehicle stored, opens its profile with the "what's new" note. */
	@Test
	public void aStartAfterAnUpgradeOpensTheLastVehicleWithTheWhatsNewNote() throws Exception
	{
		StoreReset.reset();
		SharedPreferencesStore preferences = SharedPreferencesStore.getStore(context);
		preferences.setEulaAccepted(true);
		preferences.setLastApplicationVersion(preferences.getCurrentApplicationVersion() - 1);
		Vehicle vehicle = new Vehicle(2016001, "Camry", "2016", "Toyota", "Camry", "4T1BF1FK3GU123456", "2.5L L4", 12000);
		vehicle.getProfile().set(Arrays.asList("2016001", "2016", "Toyota", "Camry", "2.5L L4"));
		vehicle.setModulesHaveBeenRead(true);
		VehicleStore.getVehicleStore(context).createVehicle(vehicle);
		preferences.setLastVehicleId(vehicle.getId());

		AppHost host = new AppHost().start();
		try
		{
			assertEquals(VehicleProfileActivity.class, host.top().getClass());
			assertTrue(host.play("screen").contains(context.getString(R.string.SID_MSG_UPGRADE_ALERT)));
			assertFalse(VehicleStore.getVehicleStore(context).getVehicleById(vehicle.getId()).getModulesHaveBeenRead());
		}
		finally
		{
			host.stop();
		}
	}

	/**
	 * As the splash calls ServiceLogManager.blastInitializationWebServiceCalls(): the phone is logged, the white
	 * list is fetched and stored, and the scans' black-box files are uploaded.
	 */
	@Test
	public void theStartLogsThePhoneStoresTheWhiteListAndUploadsTheScans() throws Exception
	{
		File scan = new File(context.getCacheDir(), "scan-20250101-000000-000.xml");
		FileWriter writer = new FileWriter(scan);
		writer.write("<udc/>");
		writer.close();

		AppHost host = new AppHost().start();
		try
		{
			WebService service = host.webService();
			for (int i = 0; i < 20 && (service.pedLogs.isEmpty() || service.blackBoxUploads.isEmpty()); i++)
				host.play("wait 500");
			assertEquals(Build.MODEL, service.pedLogs.get(0).get("deviceName").getAsString());
			assertEquals(1, service.blackBoxUploads.size());
			assertFalse(scan.exists());
			boolean stored = false;
			for (WhiteListSerialNumber serial : DeviceStore.getDeviceStore(context).getAllWhiteListedSerialNumbers())
				stored |= serial.getSerialNumber().equals("00001234");
			assertTrue(stored);
		}
		finally
		{
			host.stop();
		}
	}
}
