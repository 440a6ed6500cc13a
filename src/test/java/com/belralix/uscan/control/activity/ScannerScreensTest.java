/*
 * Drives the app's scanner screens through the host's text script, with scanners paired in code
 * before each run, and checks the printed screens and the stored device records. Each test starts
 * a fresh host, pairs one or two branded scanners (or an unbranded one) and plays a script. The
 * scripts reach the scanner list and the connected vehicle through the first-connection flow in
 * TO_SETTINGS. Scanner fields such as firmware version or refused ROM writes are set before the
 * script runs, so the app meets them at connection time. DeviceStore is then read back to check
 * what the app saved.
 */
package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belralix.leolibrary.utils.BitMaskingUtils;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.vcicomm.ProgramMode;
import com.belralix.vcicomm.entities.UScanDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import host.AppHost;
import vci.Car;
import vci.Scanner;

/**
 * The scanner screens, played from the launcher as a user does. The settings list of the
 * vehicle profile is the way to the scanner list and the connected vehicle.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerScreensTest
{
	/**
	 * Bluetooth addresses of the two paired scanners; they differ only in the last byte, and
	 * stored() looks records up by them.
	 */
	private static final String FIRST = "00:11:22:33:44:55";
	private static final String SECOND = "00:11:22:33:44:66";
	/** The first connection from the landing page, then a vehicle added by Auto ID and the settings list opened. */
	private static final String TO_SETTINGS = "click Agree\nclick Select\nclick UScan-1\nwait 5000\nclick Add Vehicle\n"
			+ "click Auto ID\nwait 3000\nclick Finish\nwait 2000\nclick @id/vehicle_profile_button_settings\n";

	/**
	 * Started before each test and stopped after it, so no screen or connection carries over
	 * between tests.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception
	{
		host = new AppHost().start();
	}

	@After
	public void tearDown()
	{
		host.stop();
	}

	/** A scanner branded at the factory, with a serial number, plugged into the Camry. */
	private static Scanner branded(String name, String address) throws Exception
	{
		// Pairing comes first; brand, serial and car are then set on the returned object, so the
		// app sees them when it connects.
		Scanner scanner = Scanner.pair(name, address);
		scanner.brand = 2;
		scanner.serial = 12;
		// Path is resolved against the test's working directory; the same car file also serves the
		// connected-vehicle test.
		scanner.car = Car.fromFile("stubs/vci/camry.txt");
		return scanner;
	}

	private static String lastScreen(String out)
	{
		// Cuts the output at the last echoed "> screen" so asserts see only the final dump; with
		// no screen command lastIndexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		return out.substring(out.lastIndexOf("> screen"));
	}

	private static UScanDevice stored(String address)
	{
		// Reads the record the app saved for this Bluetooth address, through the same application
		// context Robolectric gives the app.
		return DeviceStore.getDeviceStore(RuntimeEnvironment.getApplication()).getDeviceByAddress(address);
	}

	@Test
	public void listsScannersShowsTheirSettingsConnectsForgetsAndKeepsADescription() throws Exception
	{
		branded("UScan-1", FIRST);
		branded("UScan-2", SECOND);
		String list = lastScreen(host.play(TO_SETTINGS + "click Manage UScans\nscreen"));
		// UScan-1 is the scanner TO_SETTINGS connected, so its row carries the connected icon,
		// while UScan-2 is listed after it with the selected icon.
		assertTrue(list, list.contains("@id/list_item_settings_uscan_connected (ImageView)\n  @id/list_item_settings_uscan_name \"UScan-1\"\n"
				+ "  @id/list_item_settings_uscan_selected (ImageView)\n  @id/list_item_settings_uscan_name \"UScan-2\""));

		// The server's white list, as the start-up call stores it.
		DeviceStore.getDeviceStore(RuntimeEnvironment.getApplication()).replaceWhiteList(new String[] { "00001216" });
		// The white list is stored before this connect, so the settings page can show
		// "White-listed" for this scanner's serial.
		String settings = lastScreen(host.play("click UScan-2\nclick Connect\nclick Okay\nwait 5000\nscreen"));
		for (String shown : new String[] { "@id/device_settings_uscan_selected", "firmware_value \"2.12\"", "boot_value \"3\"",
				"brand_value \"Bosch\"", "serial_value \"00001216\"", "bluetooth_value \"00:11:22:33:44:66\"",
				"paired_value \"UScan-2\"", "status_value \"White-listed\"" })
			assertTrue(settings, settings.contains(shown));

		// Renames the connected scanner, goes back, removes FIRST's pairing at system level, then
		// forgets UScan-1 from the list and confirms.
		String after = lastScreen(host.play("type @id/device_settings_name_value Spare scanner\nback\nunpair " + FIRST
				+ "\nclick UScan-1\nclick Forget\nclick Yes\nscreen"));
		assertTrue(after, after.contains("== DeviceListActivity"));
		assertFalse(after, after.contains("UScan-1"));
		assertTrue(after, after.contains("@id/list_item_settings_uscan_name \"Spare scanner\""));
		// The typed name must reach the stored record as its description, not only the list row.
		assertEquals("Spare scanner", stored(SECOND).description);
	}

	@Test
	public void reconnectsAtTheStartToTheLastScanner() throws Exception
	{
		Scanner scanner = branded("UScan-1", FIRST);
		host.play("click Agree\nclick Select\nclick UScan-1\nwait 5000\nclick Set Name\n"
				+ "type @id/fragment_name_device_dialog_input Garage scanner\nclick Okay\nwait 2000");
		// Switching the scanner off drops the connection; the Okay then dismisses the dialog this
		// raises and back leaves the app before the scanner is switched on again.
		scanner.setPoweredOn(false);
		host.play("wait 3000\nclick Okay\nback");
		scanner.setPoweredOn(true);

		// "launch" starts the app anew from the launcher, so the landing page must reconnect to
		// the last scanner and show its saved name.
		String landing = lastScreen(host.play("launch\nwait 5000\nscreen"));
		assertTrue(landing, landing.contains("== LandingPageActivity"));
		assertTrue(landing, landing.contains("\"UScan connected\""));
		assertTrue(landing, landing.contains("@id/landing_page_device_name_value \"Garage scanner\""));
	}

	/** A scanner below 2.0 is flashed with the bundled firmware, and then runs it. */
	@Test
	public void flashesAScannerBelowTwoWithTheBundledFirmware() throws Exception
	{
		Scanner scanner = branded("UScan-1", FIRST);
		// Version 1.9 is below 2.0, so connecting shows the required-update screen rather than an
		// optional offer.
		scanner.appMajor = 1;
		scanner.appMinor = 9;
		// A ROM write refused three times is sent again after a reconnect.
		scanner.romWritesToRefuse = 3;
		String required = lastScreen(host.play("click Agree\nclick Select\nclick UScan-1\nwait 5000\nscreen"));
		assertTrue(required, required.contains("\"Update your UScan\""));

		String done = lastScreen(host.play("click Update\nclick Yes\nwait 15000\nscreen"));
		assertTrue(done, done.contains("\"The UScan firmware was updated.\""));
		String next = lastScreen(host.play("click Okay\nwait 8000\nscreen"));
		assertTrue(next, next.contains("\"Name your UScan\""));
		// The two stored ints are joined with a dot, so major 2 and minor 12 give "2.12", the
		// version the bundled file carries.
		assertEquals("2.12", stored(FIRST).appMajor + "." + stored(FIRST).appMinor);

		ArrayList<byte[]> records = new ArrayList<>();
		ProgramMode.loadHexIntoMsgs(records, true, new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().getAssets().open("firmware/uscan_rom_2_12.hex"))));
		assertEquals(records.size(), scanner.rom.size());
		// For each record, bytes 3 to 6 read high byte first give the address keying scanner.rom,
		// and the bytes from 7 up to the last two are the data the scanner must hold there.
		for (byte[] record : records)
			assertArrayEquals(Arrays.copyOfRange(record, 7, record.length - 2),
					scanner.rom.get(BitMaskingUtils.getIntValHiLo(Arrays.copyOfRange(record, 3, 7))));

		// A data record that does not follow on from the one before starts a write of its own.
		records.clear();
		// Three lines in, two records out: the first holds two bytes at address 0, the second sits
		// at 0x100 rather than 2, and the end-of-file line adds no record.
		ProgramMode.loadHexIntoMsgs(records, true, new BufferedReader(new StringReader(":020000000102FB\n:0201000003049C\n:00000001FF\n")));
		assertEquals(2, records.size());
		assertEquals(0x100, BitMaskingUtils.getIntValHiLo(Arrays.copyOfRange(records.get(1), 3, 7)));
	}

	/** An update the user declines is deferred. */
	@Test
	public void offersAnOlderScannerTheUpdateAndDefersItWhenDeclined() throws Exception
	{
		Scanner scanner = branded("UScan-1", FIRST);
		// Only the minor version is lowered, which gives an optional offer here instead of the
		// forced update at 1.9.
		scanner.appMinor = 5;
		String offer = lastScreen(host.play("click Agree\nclick Select\nclick UScan-1\nwait 5000\nscreen"));
		assertTrue(offer, offer.contains("\"A firmware update is available for your UScan.\""));

		String declined = lastScreen(host.play("click Update\nclick No\nwait 3000\nscreen"));
		assertTrue(declined, declined.contains("\"Name your UScan\""));
		// Declining is saved on the device record, not only shown, so later connections can tell
		// the update was put off.
		assertTrue(stored(FIRST).updateDeferred);
	}

	@Test
	public void rebrandsAnUnbrandedScannerWithTheChosenBrandAndANewSerial() throws Exception
	{
		// Not branded, so the first connection opens the brand choice instead of the naming step.
		Scanner scanner = Scanner.pair("UScan-1", FIRST);
		String brands = lastScreen(host.play("click Agree\nclick Select\nclick UScan-1\nwait 5000\nscreen"));
		assertTrue(brands, brands.contains("== SelectBrandActivity"));

		host.play("click Bosch\nwait 3000");
		assertEquals(2, scanner.brand);
		// The new serial is written to the scanner itself as an int.
		assertEquals(2000001, scanner.serial);
		assertEquals(2, stored(FIRST).brand);
		// The stored serial is the int padded to eight digits: 2000001 has seven, so one leading
		// zero gives "02000001".
		assertEquals("02000001", stored(FIRST).serialNum);
	}

	@Test
	public void connectedVehicleSettingsShowForgetAndIdentifyTheVehicle() throws Exception
	{
		branded("UScan-1", FIRST);
		String shown = lastScreen(host.play(TO_SETTINGS + "click Connected Vehicle\nscreen"));
		// Name and year come from the Camry car file plugged into the scanner, read when Auto ID
		// added the vehicle.
		assertTrue(shown, shown.contains("@id/connected_vehicle_settings_name_value \"Camry 2.5L L4\""));
		assertTrue(shown, shown.contains("@id/connected_vehicle_settings_year_value \"2016\""));

		// Forget clears the stored identity, so the make falls back to "Unknown" until Identify
		// reads the car again.
		String forgotten = lastScreen(host.play("click Forget\nscreen"));
		assertTrue(forgotten, forgotten.contains("@id/connected_vehicle_settings_make_value \"Unknown\""));

		String identified = lastScreen(host.play("click Identify\nwait 3000\nscreen"));
		assertTrue(identified, identified.contains("@id/connected_vehicle_settings_make_value \"Toyota\""));
	}
}
