package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.vcicomm.entities.UScanDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

import host.AppHost;
import vci.Car;
import vci.Scanner;

/**
 * The landing page's connection states, run from the launcher with the scanner stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest
{
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final Context context = RuntimeEnvironment.getApplication();
	private AppHost host;
	private Scanner scanner;

	@After
	public void tearDown()
	{
		host.stop();
		TimeZone.setDefault(null);
	}

	/**
	 * Bluetooth turned on with no scanner paired shows the pairing state; the scanner paired and chosen
	 * asks for a name, which is stored and shown as connected; the scanner gone is not detected, and a retry
	 * connects once it is back.
	 */
	@Test
	public void theScannerIsPairedChosenNamedLostAndFoundAgain() throws Exception
	{
		host = new AppHost().start();
		assertTrue(host.play("click Agree\nclick Enable\nscreen").contains("\"Pair your UScan\""));

		host.play("click Pair");
		scanner = Scanner.pair("UScan-1234", ADDRESS);
		scanner.brand = 2;
		scanner.serial = 1234;
		scanner.car = Car.fromResource("camry.txt");
		assertTrue(host.play("back\nscreen").contains("\"Select a UScan\""));

		host.play("click Select\nclick UScan-1234");
		until("\"Set Name\"");
		host.play("click Set Name\ntype @id/fragment_name_device_dialog_input Garage scanner\nclick Okay");
		until("@id/landing_page_device_name_value \"Garage scanner\"");
		assertEquals("Garage scanner", DeviceStore.getDeviceStore(context).getDeviceByAddress(ADDRESS).description);

		scanner.poweredOn = false;
		assertTrue(until("\"Connect\"").contains("UScan not detected"));
		scanner.poweredOn = true;
		host.play("click Okay\nclick Connect");
		until("@id/landing_page_device_name_value \"Garage scanner\"");
	}

	/** The low-voltage notice opens the power dialog with its countdown; Shut down disconnects the scanner. */
	@Test
	public void shuttingDownOnLowVoltageDisconnectsTheScanner() throws Exception
	{
		// In a zone half an hour off UTC the countdown still reads in minutes and seconds.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		String dialog = startConnectedToALowBattery();
		assertTrue(dialog.contains("Vehicle battery low: 11.2 V"));
		assertTrue(dialog.matches("(?s).*@id/text_power_management_dialog_countdown \"00:[0-5][0-9]\".*"));

		host.play("click Shut Down");
		until("UScan not detected");
		assertFalse(scanner.poweredOn);
	}

	/**
	 * Dismiss disarms the scanner's low-voltage shutdown. A notice the scanner sent before the disarm may open the
	 * dialog once more; once dismissed again, none comes back over a ping's interval.
	 */
	@Test
	public void dismissingTheLowVoltageNoticeDisarmsTheScanner() throws Exception
	{
		startConnectedToALowBattery();

		String screen = host.play("click Dismiss\nwait 6000\nscreen");
		if (screen.contains("Vehicle battery low"))
			screen = host.play("click Dismiss\nwait 6000\nscreen");
		assertFalse(screen.contains("Vehicle battery low"));
		assertTrue(scanner.disarmed);
		assertTrue(scanner.poweredOn);
	}

	/** The "what's new" note of an upgrade holds off the connection; closed, the remembered scanner is connected. */
	@Test
	public void theUpgradeNoteIsClosedBeforeTheScannerIsConnected() throws Exception
	{
		SharedPreferencesStore preferences = rememberAScanner("camry.txt");
		preferences.setLastApplicationVersion(preferences.getCurrentApplicationVersion() - 1);

		host = new AppHost().start();
		String screen = host.play("screen");
		assertTrue(screen, screen.contains(context.getString(R.string.SID_MSG_UPGRADE_ALERT)));
		assertFalse(screen, screen.contains("UScan connected"));
		host.play("click Okay");
		until("@id/landing_page_device_name_value \"Truck scanner\"");
	}

	/** Starts the app with a named, branded scanner remembered, plugged into a truck with a weak battery. */
	private String startConnectedToALowBattery() throws Exception
	{
		rememberAScanner("f150-low-battery.txt");
		host = new AppHost().start();
		// The scanner reports the low voltage at its next ping, once the start has reconnected to it.
		return until("Vehicle battery low");
	}

	/** A named, branded scanner remembered from an earlier start, plugged into the car. */
	private SharedPreferencesStore rememberAScanner(String car) throws Exception
	{
		StoreReset.reset();
		scanner = Scanner.pair("UScan-1234", ADDRESS);
		scanner.brand = 2;
		scanner.serial = 1234;
		scanner.car = Car.fromResource(car);
		UScanDevice device = new UScanDevice();
		device.address = ADDRESS;
		device.name = "UScan-1234";
		device.description = "Truck scanner";
		device.created = new Date();
		DeviceStore.getDeviceStore(context).createDevice(device);
		SharedPreferencesStore preferences = SharedPreferencesStore.getStore(context);
		preferences.setLastDeviceAddress(ADDRESS);
		preferences.setEulaAccepted(true);
		return preferences;
	}

	/** Waits, as the user does, until the screen shows the text, and returns the screen. */
	private String until(String text) throws Exception
	{
		String out = "";
		for (int i = 0; i < 30 && !out.contains(text); i++)
			out = host.play("wait 500\nscreen");
		assertTrue(text + " not in " + out, out.contains(text));
		return out;
	}
}
