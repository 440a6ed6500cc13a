/*
 * Plays the Diagnostics tab from the launcher against a Camry car file whose engine, ABS and
 * airbag modules hold codes. The script constants build on each other: CONNECTED pairs the
 * scanner, brands it, adds the car by Auto ID and opens Diagnostics, and ENGINE_READ goes on to
 * retrieve the modules and read the engine codes, while BY_VIN adds the car with no scanner.
 * carWith writes an edited copy of the car file, which a test plugs in mid-run to check that
 * results follow the car. Purchases go through IabHelper's static fields, which tests set and
 * tearDown resets.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import host.AppHost;

/**
 * The Diagnostics tab played from the launcher as a user does, with the scanner stand-in plugged into
 * a Camry whose engine, ABS and airbag modules hold codes. The phone's screen is tall enough to show each list whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DiagnosticsScreensTest
{
	/**
	 * Read from the working directory both by the host's vehicle command and by carWith.
	 */
	public static final String CAR = "stubs/vci/camry-airbag.txt";

	/** The scanner connected (brand chosen), the car added by Auto ID, its Diagnostics tab open. */
	public static final String CONNECTED = "pair UScan-1234 00:11:22:33:44:55\nvehicle " + CAR + "\nclick Agree\nclick Select\n"
			+ "click UScan-1234\nwait 5000\nclick Bosch\nwait 5000\nclick Add Vehicle\nclick Auto ID\nwait 5000\nclick Finish\n"
			+ "click Diagnostics\n";

	/** Then the car's modules retrieved and the engine's codes read. */
	public static final String ENGINE_READ = CONNECTED + "click Read Codes\nclick Retrieve Modules\nwait 3000\nclick ENGINE\n"
			+ "click @id/btn_read_codes\nwait 2000\n";

	/** The car added by its VIN, with no scanner, its Diagnostics tab open. */
	private static final String BY_VIN = "click Agree\nclick Add Vehicle\nclick Enter VIN\n"
			+ "type @id/edit_wizard_vin_add 4T1BF1FK3GU123456\nclick @id/btn_wizard_add_vin\nclick Finish\nclick Diagnostics\n";

	private AppHost host;

	@Before
	public void setUp() throws Exception
	{
		// A fresh host per test, so no module list, purchase dialog or connection carries over.
		host = new AppHost().start();
	}

	@After
	public void tearDown()
	{
		host.stop();
		// IabHelper's paid flag and owned list are static and outlive the host, so they are reset
		// here for the next test to start unpaid and owning nothing.
		ReflectionHelpers.setStaticField(IabHelper.class, "sPaid", false);
		ReflectionHelpers.<List<?>>getStaticField(IabHelper.class, "sOwned").clear();
	}

	/** What the last `screen` of the output showed. */
	public static String lastScreen(String out)
	{
		// Cuts the output at the last echoed "> screen"; with none, lastIndexOf gives -1 and
		// substring throws.
		return out.substring(out.lastIndexOf("> screen"));
	}

	/** The car file with some text replaced (given as pairs), as the user edits it. */
	private static String carWith(String... replacements) throws Exception
	{
		// A temp file deleted when the JVM exits, so the shared car file itself is never changed.
		File file = File.createTempFile("car", ".txt");
		file.deleteOnExit();
		String car = new String(Files.readAllBytes(Paths.get(CAR)), StandardCharsets.UTF_8);
		// Replacements come as find/replace pairs, and String.replace changes every match; an odd
		// count makes the last replacements[i + 1] go out of bounds.
		for (int i = 0; i < replacements.length; i += 2)
			car = car.replace(replacements[i], replacements[i + 1]);
		Files.write(file.toPath(), car.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void menuOpensItsPagesAndBackStepsThroughThem() throws Exception
	{
		// The car is added by VIN with no scanner, so this checks the menu items without a
		// connection.
		String screen = lastScreen(host.play(BY_VIN + "screen"));
		for (String item : new String[] { "Read Codes", "Erase Codes", "Code Lookup", "Live Data" })
			assertTrue(screen, screen.contains("@id/text_diagnostics_root_item_name \"" + item + "\""));

		String out = host.play("click Read Codes\nclick Quick Check\nscreen\nback\nscreen\nback\nscreen");
		// split leaves the text before the first "> screen" at index 0, so screens[1] onward are
		// the successive dumps.
		String[] screens = out.split("> screen");
		assertTrue(out, screens[1].contains("@id/text_diagnostics_subheader \"Quick Check\""));
		assertTrue(out, screens[2].contains("@id/text_diagnostics_subheader \"Read Codes\""));
		assertTrue(out, screens[3].contains("@id/text_diagnostics_subheader \"Diagnostics\""));
	}

	@Test
	public void retrieveModulesListsTheCarsModules() throws Exception
	{
		// Module names come from the car file through the connected scanner.
		String screen = lastScreen(host.play(CONNECTED + "click Read Codes\nclick Retrieve Modules\nwait 3000\nscreen"));
		for (String module : new String[] { "ENGINE", "TRANSMISSION", "ABS", "SRS0" })
			assertTrue(screen, screen.contains("@id/text_diagonostics_codelist_item \"" + module + "\""));
		// Once modules are retrieved, the list shows them instead of the Retrieve Modules entry.
		assertFalse(screen, screen.contains("Retrieve Modules"));
	}

	@Test
	public void readsTheEngineCodesWithTheirTextAndFollowsTheCar() throws Exception
	{
		String screen = lastScreen(host.play(ENGINE_READ + "screen"));
		assertTrue(screen, screen.contains("\"P0300\"\n  @id/text_diagnostics_general_child_item_subheader \"Random/Multiple Cylinder Misfire Detected\""));
		assertTrue(screen, screen.contains("\"P0171\"\n  @id/text_diagnostics_general_child_item_subheader \"System Too Lean (Bank 1)\""));

		// The P0171 entry and its data are swapped for P0420 in the copy; reading again must show
		// P0420 and drop P0171.
		screen = lastScreen(host.play("vehicle " + carWith("code|ENGINE|P0171|5=125;12=2800", "code|ENGINE|P0420")
				+ "\nclick @id/btn_read_codes\nwait 2000\nscreen"));
		assertTrue(screen, screen.contains("\"P0420\"\n  @id/text_diagnostics_general_child_item_subheader \"Catalyst System Efficiency Below Threshold (Bank 1)\""));
		assertFalse(screen, screen.contains("P0171"));
	}

	@Test
	public void eraseChecksTheLicenceAsksForTheEngineOffAndOffersTheVsaCalibration() throws Exception
	{
		// The first dump shows the engine-off prompt; Okay then erases, and the second dump must
		// show the result with P0300 gone.
		String out = host.play(ENGINE_READ + "click @id/btn_erase_codes\nscreen\nclick Okay\nwait 4000\nscreen");
		String[] screens = out.split("> screen");
		assertTrue(out, screens[1].contains("\"Turn the engine off, with the key in the ON position, before erasing codes. Go on?\""));
		assertTrue(out, screens[2].contains("\"The codes were erased.\""));
		assertFalse(out, screens[2].contains("P0300"));

		// With no purchase, erasing ABS codes is stopped by the licence check and sends the user
		// to the Market.
		String screen = lastScreen(host.play("click Okay\nback\nclick ABS\nclick @id/btn_read_codes\nwait 2000\nclick @id/btn_erase_codes\nscreen"));
		assertTrue(screen, screen.contains("\"This needs the ABS product. It is offered in the Market.\""));

		// With the paid flag set, the buy flow below completes and the ABS product is owned.
		ReflectionHelpers.setStaticField(IabHelper.class, "sPaid", true);
		out = host.play("click Okay\nclick ABS code\nclick Buy for This Vehicle\nwait 2000\nclick Okay\nback\n"
				+ "click @id/btn_erase_codes\nclick Okay\nwait 4000\nscreen\nclick Yes\nwait 3000\n"
				+ "click @id/btn_erase_codes\nclick Okay\nwait 3000\nscreen");
		screens = out.split("> screen");
		// The dialog dump shows line breaks as backslash-n, hence the escaped text; after the VSA
		// calibration runs, a second erase shows only the plain message.
		assertTrue(out, screens[1].contains("\"The codes were erased.\\n\\nIf the VSA light is on, calibrate the VSA sensor now?\""));
		assertFalse(out, screens[1].contains("C0035"));
		assertTrue(out, screens[2].contains("@id/fragment_single_button_dialog_message \"The codes were erased.\""));
	}

	@Test
	public void quickCheckShowsTheMilMonitorsAndCodesWithAStatusThatFollowsTheCar() throws Exception
	{
		// Quick Check needs the modules retrieved first; the run button then scans and the wait
		// lets the result arrive.
		String out = host.play(CONNECTED + "click Read Codes\nclick Retrieve Modules\nwait 3000\n"
				+ "click Quick Check\nclick @id/btn_quickcheck_runscan\nwait 3000\nscreen");
		String[] screens = out.split("> screen");
		// Two incomplete and four complete tests are counted from the monitor states in the car
		// file.
		for (String shown : new String[] { "@id/text_led_status \"Failed\"", "\"Check Engine Light (MIL)\"",
				"@id/text_quickcheck_child_item_header \"On\"", "\"2 tests incomplete\"", "\"4 tests complete\"" })
			assertTrue(out, screens[1].contains(shown));
		assertTrue(out, screens[1].contains("\"Generic Codes\"\n  @id/text_quickcheck_child_item_header \"P0300\""));
		assertTrue(out, screens[1].contains("\"Airbag code\""));
		assertTrue(out, screens[1].contains("\"Manufacturer Codes\"\n  @id/text_quickcheck_child_item_header \"No codes found\""));

		// The copy removes the "mil|on" text and marks every NOT_READY monitor COMPLETE, so a
		// rerun must pass with the light off.
		String screen = lastScreen(host.play("vehicle " + carWith("mil|on", "", "NOT_READY", "COMPLETE")
				+ "\nclick @id/btn_quickcheck_runscan\nwait 3000\nscreen"));
		assertTrue(screen, screen.contains("@id/text_led_status \"Passed\""));
		assertTrue(screen, screen.contains("@id/text_quickcheck_child_item_header \"Off\""));
	}

	@Test
	public void monitorsPageListsEachMonitorAsCompleteIncompleteOrNotAvailable() throws Exception
	{
		String out = host.play(CONNECTED + "click Read Codes\nclick Retrieve Modules\nwait 3000\n"
				+ "click Quick Check\nclick @id/btn_quickcheck_runscan\nwait 3000\nclick 2 tests incomplete\nscreen");
		String[] screens = out.split("> screen");
		// Each monitor's state in the car file maps to Complete, Incomplete or Not available.
		assertTrue(out, screens[1].contains("\"Misfire\"\n  @id/text_diagonostics_immonitors_item_subheader \"Complete\""));
		assertTrue(out, screens[1].contains("\"Catalyst\"\n  @id/text_diagonostics_immonitors_item_subheader \"Incomplete\""));
		assertTrue(out, screens[1].contains("\"EGR System\"\n  @id/text_diagonostics_immonitors_item_subheader \"Not available\""));
	}

	@Test
	public void codeLookupFindsATypedCodeAndIgnoresABlankOne() throws Exception
	{
		// Look Up with an empty field stays on the Code Lookup page, button shown, with no result.
		String screen = lastScreen(host.play(BY_VIN + "click Code Lookup\nclick Vehicle module\nclick Look Up\nscreen"));
		assertTrue(screen, screen.contains("@id/text_diagnostics_subheader \"Code Lookup\""));
		assertTrue(screen, screen.contains("@id/btn_diagnostics_codelookup \"Look Up\""));

		// The lowercase code is matched and shown in upper case.
		screen = lastScreen(host.play("type @id/search_diagnostics_codelookup p0420\nclick Look Up\nscreen"));
		assertTrue(screen, screen.contains("@id/text_diagnostics_subheader \"P0420\""));
		assertTrue(screen, screen.contains("@id/text_singlecode_desc_desc \"Catalyst System Efficiency Below Threshold (Bank 1)\""));
	}

	@Test
	public void singleCodeShowsItsDescriptionFreezeFrameAndCodeConnectOnceBought() throws Exception
	{
		// Each click opens the next page in order, giving three dumps: description, freeze frame,
		// then the Market offer for Code Connect.
		String out = host.play(ENGINE_READ + "click P0300\nscreen\nclick Freeze Frame\nscreen\nclick Code Connect\nscreen");
		String[] screens = out.split("> screen");
		assertTrue(out, screens[1].contains("@id/text_singlecode_desc_status \"Stored\""));
		assertTrue(out, screens[1].contains("@id/text_singlecode_desc_desc \"Random/Multiple Cylinder Misfire Detected\""));
		// The freeze frame lists each value with its name, short name and reading converted to °F.
		assertTrue(out, screens[2].contains("\"Engine Coolant Temperature\"\n  @id/text_freeze_frame_item_short_name \"ECT\"\n"
				+ "  @id/text_freeze_frame_item_value \"194 °F\""));
		assertTrue(out, screens[3].contains("@id/fragment_market_code_content_title_text \"Code Connect\""));

		// Once paid, the purchase succeeds and Code Connect shows the fixes instead of the offer.
		ReflectionHelpers.setStaticField(IabHelper.class, "sPaid", true);
		String screen = lastScreen(host.play("click Buy for This Vehicle\nwait 2000\nclick Okay\nclick Definition\nclick Code Connect\nscreen"));
		assertTrue(screen, screen.contains("\"Top Fix\"\n  @id/text_codeconnect_child_item_description \"Replace Spark Plugs\""));
		assertTrue(screen, screen.contains("\"Frequent Fixes\"\n  @id/text_codeconnect_child_item_description \"Replace Ignition Coil\""));
	}

	@Test
	public void absAndAirbagCodesAndTheirLookupAreMaskedWithoutAPurchase() throws Exception
	{
		// Reads ABS and airbag codes and opens the ABS code lookup, all without any purchase.
		String out = host.play(ENGINE_READ + "back\nclick ABS\nclick @id/btn_read_codes\nwait 2000\nscreen\nback\n"
				+ "click SRS0\nclick @id/btn_read_codes\nwait 2000\nscreen\nback\nback\nclick Code Lookup\nclick ABS\nscreen");
		String[] screens = out.split("> screen");
		assertTrue(out, screens[1].contains("\"ABS code\"\n  @id/text_diagnostics_general_child_item_subheader \"Buy ABS codes in the Market to see this code.\""));
		assertTrue(out, screens[2].contains("\"Airbag code\"\n  @id/text_diagnostics_general_child_item_subheader \"Buy airbag (SRS) codes in the Market to see this code.\""));
		// The real codes must appear nowhere in the output, not even outside the dumped screens.
		assertFalse(out, out.contains("C0035") || out.contains("B0001"));
		assertTrue(out, screens[3].contains("@id/fragment_market_code_content_title_text \"ABS\""));
	}
}
