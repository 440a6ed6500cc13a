/*
 * Two tests of firmware updates. The first has the web service offer version 2.13, pairs a scanner
 * and plays the launcher's setup steps. It then checks the landing prompt, the update info saved
 * in shared preferences, and the ROM file that the top activity serves as a FirmwareFileProvider.
 * The second writes two firmware records straight into the store and checks which one is kept as
 * the required update. Each test gets a fresh host from setUp, and tearDown stops it.
 */
package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import host.AppHost;
import vci.Scanner;

/**
 * Newer firmware on the web service, played from the launcher as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareManagerTest
{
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

	@Test
	public void downloadsAndActivatesNewerFirmwareThatTheNextUpdateUses() throws Exception
	{
		// The server learns of the newer firmware before pairing, so the check that follows device
		// setup can find it.
		host.play("server firmware 2.13");
		Scanner scanner = Scanner.pair("UScan-1", "00:11:22:33:44:55");
		// Brand and serial are set before the script connects, so the scanner reports them during
		// setup.
		scanner.brand = 2;
		scanner.serial = 12;
		String landing = host.play("click Agree\nclick Select\nclick UScan-1\nwait 5000\nclick Set Name\n"
				+ "type @id/fragment_name_device_dialog_input Garage scanner\nclick Okay\nwait 3000\nscreen");
		assertTrue(landing, landing.contains("\"A firmware update is available for your UScan.\""));

		FirmwareUpdateInfo available = SharedPreferencesStore.getStore(RuntimeEnvironment.getApplication()).getAvailableFirmwareUpdateInfo();
		// Version and location are joined into one string, so a mismatch shows all three values in
		// the failure message.
		assertEquals("2.13 2", available.major + "." + available.minor + " " + available.location);
		InputStream rom = ((FirmwareUpdateInfo.FirmwareFileProvider) host.top()).openFile(available, FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The loop reads one byte at a time until read returns -1 at the end of the stream.
		for (int b = rom.read(); b >= 0; b = rom.read())
			bytes.write(b);
		assertEquals(":020000040000FA\n:02000000020DEF\n:00000001FF\n", bytes.toString("UTF-8"));
	}

	@Test
	public void aLaterOptionalFirmwareLeavesTheRequiredVersionAsItWas()
	{
		SharedPreferencesStore store = SharedPreferencesStore.getStore(RuntimeEnvironment.getApplication());
		store.setLatestFirmwareVersionInformation(2, 14, "ram-2.14.hex", "rom-2.14.hex", 2, true);
		// The 2.15 record differs from 2.14 in its last argument, false instead of true, and the
		// assertion expects the required info to stay at 2.14.
		store.setLatestFirmwareVersionInformation(2, 15, "ram-2.15.hex", "rom-2.15.hex", 2, false);
		FirmwareUpdateInfo required = store.getRequiredFirmwareUpdateInfo();
		assertEquals("2.14 rom-2.14.hex", required.major + "." + required.minor + " " + required.romHexFile);
	}
}
