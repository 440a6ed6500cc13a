/*
 * Plays the live data screens end to end under Robolectric by feeding AppHost scripts of user
 * actions and reading back the screen dumps they print. setUp pairs a scanner on the camry car,
 * picks the brand, adds the vehicle by Auto ID and opens Live Data, waiting at each stage for text
 * that shows it is done. Every test starts from that module list, and tearDown stops the host. The
 * helpers poll for text, cut the output to its last dump and read sensor values out of a dump.
 */
package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.belralix.uscan.control.manager.SharingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/**
 * The data stream of the camry's modules, its grid, recordings and plot, played from the launcher as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStreamScreensTest
{
	/**
	 * Starts a recording, lets it run 1.5 s, stops it, names it Idle test and saves it. Every
	 * command ends in a newline, so the script can be spliced in ahead of the next command.
	 */
	private static final String RECORD = "click @id/activity_datastream_action_record\nwait 1500\nclick @id/activity_datastream_action_record\n"
			+ "type @id/fragment_double_button_dialog_custom_message_editText Idle test\nclick Save Recording\n";

	private AppHost host;

	/** Connects the scanner, adds the car it reads and opens the data stream from the diagnostics menu. */
	@Before
	public void setUp() throws Exception
	{
		host = new AppHost().start();
		host.play("pair UScan-1234 00:11:22:33:44:55\nvehicle stubs/vci/camry.txt\nclick Agree\nclick Select\nclick UScan-1234");
		until("Select Brand");
		host.play("click Bosch");
		until("Set Name");
		host.play("click Add Vehicle\nclick Auto ID");
		until("Finish");
		host.play("click Finish\nclick Diagnostics\nclick Live Data");
		until("TRANSMISSION (7E9)");
	}

	@After
	public void tearDown()
	{
		host.stop();
	}

	/** The screen once it shows the text, waiting for it a while. */
	private String until(String shown) throws Exception
	{
		String screen = "";
		// Polls up to 60 times, 500 ms apart, so it waits about 30 s before the assertion gives
		// up.
		for (int i = 0; i < 60 && !screen.contains(shown); i++)
			screen = host.play("wait 500\nscreen");
		assertTrue(screen, screen.contains(shown));
		return screen;
	}

	private static String lastScreen(String out)
	{
		// A script with no screen command gives index -1 and the substring call throws, so every
		// script passed here must print a dump.
		return out.substring(out.lastIndexOf("> screen"));
	}

	/** The value shown under a sensor's label, or what follows the label when the sensor has no such row. */
	private static String value(String screen, String label)
	{
		String rest = screen.substring(screen.indexOf("\"" + label + "\""));
		// Skips the 8 characters of _value and its opening quote: from "Engine RPM" … _value "750"
		// it returns 750.
		rest = rest.substring(rest.indexOf("_value \"") + 8);
		return rest.substring(0, rest.indexOf('"'));
	}

	/** The values of the first page's first sensors. */
	private static String firstPage(String screen)
	{
		return value(screen, "Engine Coolant Temperature") + " " + value(screen, "Engine RPM") + " " + value(screen, "Vehicle Speed");
	}

	@Test
	public void listsTheModulesAndStreamsTheSensorsTheUserChecked() throws Exception
	{
		String screen = lastScreen(host.play("screen"));
		for (String module : new String[] { "ENGINE (7E8)", "ENGINE (7E8) User Selected", "TRANSMISSION (7E9) User Selected" })
			assertTrue(screen, screen.contains("\"" + module + "\""));

		// Checking only RPM and speed in the user-selected list hides coolant and gives both
		// sensors a live reading instead of --.
		screen = lastScreen(host.play("click ENGINE (7E8) User Selected\nclick Engine RPM\nclick Vehicle Speed\nclick OK\nwait 1500\nscreen"));
		assertFalse(screen, screen.contains("Engine Coolant Temperature"));
		assertNotEquals(screen, "--", value(screen, "Engine RPM"));
		assertNotEquals(screen, "--", value(screen, "Vehicle Speed"));
	}

	@Test
	public void gridValuesChangeOnEachPageAndFollowTheUnitsAndTheReadingsAreShared() throws Exception
	{
		String first = lastScreen(host.play("click ENGINE (7E8)\nwait 1500\nscreen"));
		// The car's values go back and forth, so a refresh may meet the same ones again: a few refreshes are looked at.
		String later = first;
		for (int i = 0; i < 5 && firstPage(later).equals(firstPage(first)); i++)
			later = lastScreen(host.play("wait 300\nscreen"));
		assertNotEquals(firstPage(first), firstPage(later));
		// Fuel Level Input shows -- on this page and has a value once the swipe has brought its
		// page up.
		assertEquals(later, "--", value(later, "Fuel Level Input"));
		assertTrue(later, later.contains("\"°F\""));

		// Switching to Metric replaces °F with °C and brings in kPa.
		String screen = lastScreen(host.play("swipe Engine RPM left\nwait 1500\nclick Metric\nscreen"));
		assertNotEquals(screen, "--", value(screen, "Fuel Level Input"));
		assertTrue(screen, screen.contains("\"kPa\"") && screen.contains("\"°C\"") && !screen.contains("\"°F\""));

		String out = host.play("click @id/activity_datastream_action_share");
		assertTrue(out, out.contains("act=android.intent.action.SEND typ=image/png"));
		String shared = SharingManager.getManager(RuntimeEnvironment.getApplication()).getShareFileName();
		// The file that SharingManager names for the share must decode as a bitmap of nonzero
		// width.
		assertTrue(BitmapFactory.decodeFile(shared).getWidth() > 0);
	}

	@Test
	public void recordsSavesPlaysBackWithoutTheScannerAndDeletes() throws Exception
	{
		String screen = lastScreen(host.play("click ENGINE (7E8)\nwait 1000\n" + RECORD + "screen"));
		assertTrue(screen, screen.contains("\"Frame 0\""));

		// With the scanner off, the app reports the lost connection, and afterwards Live Data
		// lists only saved recordings, not modules.
		host.play("back\nback\nscanner off");
		until("The connection to the vehicle was lost");
		screen = lastScreen(host.play("click Okay\nscreen"));
		assertTrue(screen, screen.contains("Live Data"));
		screen = lastScreen(host.play("click Live Data\nscreen"));
		assertFalse(screen, screen.contains("ENGINE (7E8)"));
		assertTrue(screen, screen.contains("\"Idle test\""));

		// Frame 0 may close early (the screen counts updates), so two whole frames, a read apart, are compared.
		String frame1 = lastScreen(host.play("click Idle test\nclick @id/activity_datastream_action_next\nscreen"));
		String frame2 = lastScreen(host.play("click @id/activity_datastream_action_next\nscreen"));
		assertTrue(frame2, frame1.contains("\"Frame 1\"") && frame2.contains("\"Frame 2\""));
		assertNotEquals(firstPage(frame1), firstPage(frame2));

		// A long click followed by Yes deletes the recording from the list.
		screen = lastScreen(host.play("back\nlongclick Idle test\nclick Yes\nscreen"));
		assertFalse(screen, screen.contains("Idle test"));
	}

	@Test
	public void graphsASensorLiveAndAcrossARecording() throws Exception
	{
		String screen = lastScreen(host.play("click ENGINE (7E8)\nwait 1000\nclick @id/list_item_datastream_graph_icon\nwait 1500\nscreen"));
		assertTrue(screen, screen.contains("== PlotActivity") && screen.contains("\"ECT\""));
		// (?s) lets .* cross line breaks, and the Low and High figures must be whole numbers.
		assertTrue(screen, screen.matches("(?s).*\"Low\"\\s+@id/text_plot_kpi_value \"\\d+\".*\"High\"\\s+@id/text_plot_kpi_value \"\\d+\".*"));

		String frame = lastScreen(host.play("back\nwait 1000\n" + RECORD + "click @id/activity_datastream_action_next\nscreen"));
		screen = lastScreen(host.play("click @id/list_item_datastream_graph_icon\nwait 1000\nscreen"));
		assertTrue(screen, screen.contains("== PlotActivity"));
		// The plot's Current figure must equal the coolant value of the frame stepped to, so the
		// plot follows the recording rather than live data.
		assertTrue(screen, screen.contains("\"Current\"\n  @id/text_plot_kpi_value \"" + value(frame, "Engine Coolant Temperature") + "\""));
	}
}
