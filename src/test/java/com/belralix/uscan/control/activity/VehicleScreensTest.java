/*
 * Plays the vehicle wizard, garage and vehicle profile from the launcher, with a scanner paired
 * and a Camry plugged in before the EULA is accepted. addByVin and the string constants build
 * script fragments that tests join into one run: adding vehicles by VIN, filling a three-vehicle
 * garage and connecting the scanner from settings. Each test then checks the last screen dump,
 * toasts, or the log. Vehicles are kept only within a test, since each one starts its own host.
 */
package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import host.AppHost;

/**
 * The vehicle wizard, the garage and the vehicle profile, played from the launcher as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest
{
	/**
	 * The VIN the tests use for the Camry; the connected-car tests expect the wizard to read this
	 * same VIN from the plugged-in car.
	 */
	private static final String CAMRY_VIN = "4T1BF1FK3GU123456";

	private AppHost host;

	@Before
	public void setUp() throws Exception
	{
		host = new AppHost().start();
		// Pairs the scanner and plugs in the Camry file before Agree, so each test starts past the
		// EULA with a car available to connect.
		host.play("pair UScanVCI 00:1B:DC:0F:12:34\nvehicle stubs/vci/camry.txt\nclick Agree");
	}

	@After
	public void tearDown()
	{
		host.stop();
	}

	/**
	 * Leaves the script on the new vehicle's profile after Finish; each call ends with a newline
	 * so fragments can be joined.
	 */
	private static String addByVin(String vin, String nickname)
	{
		return "click Add Vehicle\nclick Enter VIN\ntype @id/edit_wizard_vin_add " + vin + "\nclick @id/btn_wizard_add_vin\n"
				+ "type @id/edit_wizard_nickname " + nickname + "\nclick Finish\n";
	}

	/** Three vehicles, the last one added (the Camry) selected, the garage shown. */
	private static final String THREE_VEHICLES = addByVin("1FTFW1ET7EFA12345", "Work Truck")
			+ "click @id/vehicle_profile_button_garage\n" + addByVin("2HGFC2F5XGH123456", "Civic")
			+ "click @id/vehicle_profile_button_garage\n" + addByVin(CAMRY_VIN, "Family Car") + "click @id/vehicle_profile_button_garage\n";

	/** Connects the scanner from the profile's settings, as a first connection (brand chosen), and comes back. */
	private static final String CONNECT = "click @id/vehicle_profile_button_settings\nclick Manage UScans\nclick UScanVCI\n"
			+ "click Connect\nwait 5000\nclick Bosch\nwait 3000\nback\nback\n";

	/** What the last `screen` of the output showed. */
	private static String lastScreen(String out)
	{
		// Cuts the output at the last echoed "> screen"; without one, lastIndexOf gives -1 and
		// substring throws.
		return out.substring(out.lastIndexOf("> screen"));
	}

	@Test
	public void addsAVehicleByYearMakeModelAndEngine() throws Exception
	{
		// Each click picks the next wizard list item in order: year, make, model, then engine.
		String screen = lastScreen(host.play("click Add Vehicle\nclick Choose Year, Make, Model\nclick 2014\nclick Ford\nclick F-150\n"
				+ "click 3.5L V6 EcoBoost\ntype @id/edit_wizard_nickname My Truck\ntype @id/edit_wizard_odometer 42000\nclick Finish\nscreen"));

		assertTrue(screen, screen.contains("== VehicleProfileActivity"));
		assertTrue(screen, screen.contains("@id/text_profile_year_make \"'14 Ford\""));
		assertTrue(screen, screen.contains("@id/text_profile_nickname \"My Truck\""));
		assertTrue(screen, screen.contains("@id/text_profile_trim \"3.5L V6 EcoBoost\""));
		assertTrue(screen, screen.contains("@id/text_profile_odometer \"42000\""));
	}

	@Test
	public void addsByVinRefusingABadCheckDigitAndADuplicateAndTakesAnUnknownVinAsGeneric() throws Exception
	{
		// The first VIN differs from the valid Ford VIN used elsewhere only in its ninth
		// character, the check digit, so it is refused; the Camry VIN then decodes.
		String out = host.play("click Add Vehicle\nclick Enter VIN\ntype @id/edit_wizard_vin_add 1FTFW1ET8EFA12345\n"
				+ "click @id/btn_wizard_add_vin\nscreen\ntype @id/edit_wizard_vin_add " + CAMRY_VIN + "\nclick @id/btn_wizard_add_vin\nscreen");
		assertTrue(out, out.contains("-- toast: The VIN is not valid."));
		String screen = lastScreen(out);
		assertTrue(screen, screen.contains("@id/text_wizard_year_make \"'16 Toyota\""));
		// With no nickname typed the wizard proposes model plus engine, "Camry" and "2.5L L4"
		// giving "Camry 2.5L L4".
		assertTrue(screen, screen.contains("@id/edit_wizard_nickname \"Camry 2.5L L4\""));

		// After Finish saves the Camry, the same VIN is tried again and refused; the last VIN is
		// not recognised and is added as a generic vehicle.
		out = host.play("click Finish\nclick @id/vehicle_profile_button_garage\nclick Add Vehicle\nclick Enter VIN\n"
				+ "type @id/edit_wizard_vin_add " + CAMRY_VIN + "\nclick @id/btn_wizard_add_vin\nscreen\n"
				+ "type @id/edit_wizard_vin_add 5XYZZ1ET2EF123456\nclick @id/btn_wizard_add_vin\nclick Finish\nscreen");
		assertTrue(out, out.contains("-- toast: A vehicle with this VIN is already in your garage."));
		screen = lastScreen(out);
		// The year still comes from the VIN: its tenth character E is the model-year code for
		// 2014, shown as '14, while the make falls back to the generic OBDII label.
		assertTrue(screen, screen.contains("@id/text_profile_year_make \"'14 OBDII / EOBD Vehicle\""));
		assertTrue(screen, screen.contains("@id/text_profile_vin \"5XYZZ1ET2EF123456\""));
	}

	@Test
	public void addsTheConnectedCarNotInTheGarageByReadingItsVin() throws Exception
	{
		// The garage holds only the Work Truck, so connecting to the Camry raises the add offer
		// and Yes opens the wizard with the VIN read from the car.
		String out = host.play(addByVin("1FTFW1ET7EFA12345", "Work Truck") + CONNECT + "screen\nclick Yes\nscreen");
		assertTrue(out, out.contains("\"A vehicle that is not in your garage was detected. Add it now?\""));
		String screen = lastScreen(out);
		assertTrue(screen, screen.contains("== VehicleWizardActivity"));
		assertTrue(screen, screen.contains("@id/edit_wizard_vin \"" + CAMRY_VIN + "\""));

		screen = lastScreen(host.play("click Finish\nscreen"));
		assertTrue(screen, screen.contains("@id/text_profile_year_make \"'16 Toyota\""));
		assertTrue(screen, screen.contains("@id/text_profile_vin \"" + CAMRY_VIN + "\""));
	}

	@Test
	public void editShowsTheChangesOnTheProfileAndCancelKeepsTheOldValues() throws Exception
	{
		// Closing the edit page with its close button discards the typed nickname, so the profile
		// must still show "Family Car".
		String screen = lastScreen(host.play(addByVin(CAMRY_VIN, "Family Car") + "click @id/container_tab_shell_header\n"
				+ "click @id/btn_profile_edit\ntype @id/edit_wizard_nickname Old Car\nclick @id/btn_wizard_close\nscreen"));
		assertTrue(screen, screen.contains("@id/text_profile_nickname \"Family Car\""));

		screen = lastScreen(host.play("click @id/btn_profile_edit\ntype @id/edit_wizard_nickname Red Car\n"
				+ "type @id/edit_wizard_odometer 51000\ntype @id/edit_wizard_vin 2HGFC2F5XGH123456\nclick Done\nscreen"));
		assertTrue(screen, screen.contains("== VehicleProfileActivity"));
		assertTrue(screen, screen.contains("@id/text_profile_nickname \"Red Car\""));
		assertTrue(screen, screen.contains("@id/text_profile_odometer \"51000\""));
		assertTrue(screen, screen.contains("@id/text_profile_vin \"2HGFC2F5XGH123456\""));

		// An emptied nickname takes the default name, and Done still saves.
		String out = host.play("click @id/btn_profile_edit\ntype @id/edit_wizard_nickname\nclick Done\nscreen");
		// A cleared nickname is replaced by the default name with a toast instead of blocking
		// Done.
		assertTrue(out, out.contains("-- toast: The vehicle was given its default name."));
		screen = lastScreen(out);
		assertTrue(screen, screen.contains("== VehicleProfileActivity"));
		assertFalse(screen, screen.contains("\"Red Car\""));

		// A request for screen 5, which has no flip-out of its own, does not open the edit page again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CHANGE_SCREEN").putExtra("CHANGE_SCREEN_KEY", 5),
				VehicleProfileNavigationEvent.PERMISSION_NAVIGATION);
		// The broadcast is delivered while the script waits; the app must stay on the profile
		// rather than open the edit page.
		screen = lastScreen(host.play("wait 2000\nscreen"));
		assertTrue(screen, screen.contains("== VehicleProfileActivity"));
	}

	@Test
	public void removesFromTheGarageTheEditPageAndTheProfileAndTheLastReturnsToTheLandingPage() throws Exception
	{
		// Removing Civic by long click in the garage leaves Work Truck as the vehicle the profile
		// shows.
		String screen = lastScreen(host.play(THREE_VEHICLES + "longclick Civic\nclick Remove\nclick @id/vehicle_profile_button_garage\nscreen"));
		assertFalse(screen, screen.contains("Civic"));
		assertTrue(screen, screen.contains("@id/text_profile_nickname \"Work Truck\""));

		// The second removal goes through the edit page's remove button and its confirmation
		// dialog.
		screen = lastScreen(host.play("click @id/container_tab_shell_header\nclick @id/btn_profile_edit\nclick @id/btn_wizard_remove\n"
				+ "click @id/btn_confirm_remove_veh_diag\nscreen"));
		assertFalse(screen, screen.contains("Work Truck"));
		assertTrue(screen, screen.contains("@id/text_profile_nickname \"Family Car\""));

		// Removing the last vehicle from the profile leaves an empty garage, and the app returns
		// to the landing page.
		screen = lastScreen(host.play("click @id/btn_profile_remove\nclick @id/btn_confirm_remove_veh_diag\nscreen"));
		assertTrue(screen, screen.contains("== LandingPageActivity"));
	}

	@Test
	public void garageSearchFindsVehiclesByPrefixAndATapSwitchesTheProfile() throws Exception
	{
		// The search matches by make prefix: "Ho" finds the Honda Civic but not the Ford Work
		// Truck or the Toyota Family Car.
		String screen = lastScreen(host.play(THREE_VEHICLES + "type @id/search_garage Ho\nscreen"));
		assertTrue(screen, screen.contains("@id/list_item_vehicle_garage_model_specs_field \"Civic\""));
		assertFalse(screen, screen.contains("@id/list_item_vehicle_garage_model_specs_field \"Work Truck\""));
		assertFalse(screen, screen.contains("@id/list_item_vehicle_garage_model_specs_field \"Family Car\""));

		screen = lastScreen(host.play("click Civic\nscreen"));
		assertTrue(screen, screen.contains("@id/text_profile_nickname \"Civic\""));
		// Tapping the result switches the profile to that vehicle, with its year and make from the
		// Honda VIN.
		assertTrue(screen, screen.contains("@id/text_profile_year_make \"'16 Honda\""));
	}

	@Test
	public void profileShowsTheVehicleItsQuickCheckAndCodesWithTheBrandsTabsAndChecksForUpdates() throws Exception
	{
		String screen = lastScreen(host.play(addByVin(CAMRY_VIN, "Family Car") + "screen"));

		for (String shown : new String[] { "@id/text_profile_year_make \"'16 Toyota\"", "@id/text_profile_nickname \"Family Car\"",
				"@id/text_profile_trim \"2.5L L4\"", "@id/text_profile_vin \"" + CAMRY_VIN + "\"", "\"Tap to run a Quick Check\"",
				"\"Generic Codes\"", "\"Manufacturer Codes\"", "@id/vehicle_profile_tab_radio_button_profile [x] \"Profile\"",
				"@id/vehicle_profile_tab_radio_button_diagnostics [ ] \"Diagnostics\"",
				"@id/vehicle_profile_tab_radio_button_activity_log [ ] \"Activity Log\"" })
			assertTrue(screen, screen.contains(shown));
		// This brand's tabs are Profile, Diagnostics and Activity Log only, so no service tab may
		// appear.
		assertFalse(screen, screen.contains("vehicle_profile_tab_radio_button_service"));
		// The first HockeyApp log line must be the update check, made with the app id as the build
		// configures it.
		assertEquals("update check for YOUR_HOCKEYAPP_APP_ID", ShadowLog.getLogsForTag("HockeyApp").get(0).msg);
	}

	/** The connected car is a garage vehicle other than the one shown; the user takes up the offer to select it. */
	@Test
	public void connectingACarOfTheGarageOffersToSelectIt() throws Exception
	{
		// The Camry is added first, then Work Truck is shown, so the connected car is a garage
		// vehicle other than the displayed one.
		String out = host.play(addByVin(CAMRY_VIN, "Family Car") + "click @id/vehicle_profile_button_garage\n"
				+ addByVin("1FTFW1ET7EFA12345", "Work Truck") + CONNECT + "screen\nclick Yes\nscreen");
		assertTrue(out, out.contains("\"The connected vehicle is in your garage. Show its profile now?\""));
		String screen = lastScreen(out);
		assertTrue(screen, screen.contains("@id/text_profile_nickname \"Family Car\""));
	}
}
