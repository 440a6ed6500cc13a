package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.AppHost;

/**
 * The vehicle profile, played from the launcher through AppHost by a returning user whose Camry is in
 * the garage; the scanner used last is plugged into it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleProfileJobsTest {

	private ManagerRig rig;
	private Vehicle camry;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		rig = new ManagerRig("camry.txt");
		rig.service.stop();
		camry = rig.addVehicle("4T1BF1FK3GU123456");
		SharedPreferencesStore.getStore(rig.context).setEulaAccepted(true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Starts the app; without the scanner it skips the connection and opens the profile at once. */
	private void start(boolean scanner) throws Exception {
		if (!scanner) {
			SharedPreferencesStore.getStore(rig.context).setLastDeviceAddress(null);
		}
		host = new AppHost().start();
		until("", "Tap to run a Quick Check");
	}

	/** Plays the script, then waits until the screen shows the text, as the user waits for a scan. */
	private String until(String script, String text) throws Exception {
		String out = host.play(script + "\nscreen");
		for (int i = 0; i < 60 && !out.contains(text); i++) {
			out = host.play("wait 500\nscreen");
		}
		return out;
	}

	/** The log lists the Quick Check and the code read, also when shown again; a tap opens the read's codes. */
	@Test
	public void activityLogListsBothScansAndOpensOne() throws Exception {
		start(true);
		until("click @id/container_profile_scan_led_display", "Emissions Status");
		until("click Diagnostics\nclick Read Codes\nclick Retrieve Modules", "TRANSMISSION");
		until("click ENGINE\nclick @id/btn_read_codes", "Last run");
		host.play("click Activity Log\nclick Diagnostics");
		String log = host.play("click Activity Log\nscreen");
		assertTrue(log, log.contains("\"Quick Check\"\n  @id/text_activity_log_item_description \"P0300, P0171, C0035\""));
		assertTrue(log, log.contains("\"ENGINE\"\n  @id/text_activity_log_item_description \"P0300, P0171\""));

		String opened = until("click ENGINE", "P0300");
		assertTrue(opened, opened.contains("[x] \"Diagnostics\""));
		assertTrue(opened, opened.contains("@id/text_diagnostics_subheader \"ENGINE\""));
	}

	/** The MOTOR licence is taken from the settings, while the service schedule stays hidden for this brand. */
	@Test
	public void motorLicenceIsStoredWhileTheServiceTabStaysHidden() throws Exception {
		start(false);
		String out = host.play("click @id/vehicle_profile_button_settings\nclick MOTOR Data License\nclick Accept\nback\nscreen");

		assertTrue(SharedPreferencesStore.getStore(rig.context).getMotorAccepted());
		assertTrue(out, out.contains("\"Activity Log\""));
		assertFalse(out, out.contains("radio_button_service"));
	}

	/** The daily alarm armed at start adds a day of the average miles; no service is due, the plan having ended. */
	@Test
	public void dailyAlarmRaisesTheOdometerOnTheProfile() throws Exception {
		start(false);

		String out = host.play("click @id/container_tab_shell_header\nclick Edit\nwait 2000\n"
				+ "type @id/wizard_mileage_avg_mileage 300\nclick Done\nwait 2000\n"
				+ "alarm\nclick Activity Log\nclick Profile\nscreen");
		// 300 miles a week is 42 and a bit a day.
		assertTrue(out, out.contains("@id/text_profile_odometer \"12042\""));
		assertFalse(out, out.contains("-- notification"));
	}

	/** The share button hands the share sheet a PNG screenshot of the profile. */
	@Test
	public void shareSendsAScreenshotOfTheProfile() throws Exception {
		start(false);
		String out = host.play("click @id/vehicle_profile_button_share\nwait 2000");

		assertTrue(out, out.contains("act=android.intent.action.SEND typ=image/png"));
		BufferedImage shot = ImageIO.read(new File(SharingManager.getManager(rig.context).getShareFileName()));
		assertEquals(host.top().findViewById(com.belralix.uscan.R.id.activity_vehicle_profile_fragment_tab_host).getWidth(),
				shot.getWidth());
	}
}
