/*
 * Runs the vehicle profile's settings list from a start with one Camry already saved and the EULA
 * accepted, and checks the pages it opens and the user registration form. setUp resets the stores
 * and writes the vehicle and preferences before any host exists, so the app starts straight on
 * that vehicle's profile. Each test starts its own host, which lets a test add preferences before
 * the start.
 */
package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.AppHost;

/**
 * The settings list of the vehicle profile and the screens it opens, run from the launcher with a vehicle in the
 * garage.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private SharedPreferencesStore preferences;
	private AppHost host;

	@Before
	public void setUp() throws Exception
	{
		// Clears what earlier tests stored, so the preferences and garage written below are the
		// only state the app starts with.
		StoreReset.reset();
		preferences = SharedPreferencesStore.getStore(context);
		// With the EULA already accepted the scripts begin without clicking Agree.
		preferences.setEulaAccepted(true);
		Vehicle vehicle = new Vehicle(2016001, "Camry", "2016", "Toyota", "Camry", "4T1BF1FK3GU123456", "2.5L L4", 12000);
		vehicle.getProfile().set(Arrays.asList("2016001", "2016", "Toyota", "Camry", "2.5L L4"));
		VehicleStore.getVehicleStore(context).createVehicle(vehicle);
		// Marks this vehicle as the last one shown, which the start uses to open its profile.
		preferences.setLastVehicleId(vehicle.getId());
	}

	@After
	public void tearDown()
	{
		host.stop();
	}

	/** The settings list opens About, Contact and the Privacy policy, each with its text. */
	@Test
	public void theSettingsListOpensAboutContactAndThePrivacyPolicy() throws Exception
	{
		// Started here, not in setUp, because the register test must store a product user id
		// before the app starts.
		host = new AppHost().start();
		// About and Contact each need a back before the next item; the Privacy Policy page gets a
		// short wait before its content is dumped.
		String out = host.play("click @id/vehicle_profile_button_settings\nscroll @id/settings_section_list\nclick About\n"
				+ "screen\nback\nclick Contact\nscreen\nback\nclick Privacy Policy\nwait 500\nscreen");
		assertTrue(out.contains("== AboutActivity\n  @id/text_merge_settings_longtext_scroll_with_links_title \"About\"\n"
				+ "  @id/text_merge_settings_longtext_scroll_with_links_content \"UScan turns your phone"));
		assertTrue(out.contains("== ContactActivity\n  @id/text_merge_settings_longtext_scroll_with_links_title \"Contact\"\n"
				+ "  @id/text_merge_settings_longtext_scroll_with_links_content \"Questions about UScan"));
		assertTrue(out.contains("@id/html_merge_settings_content [page] \"Privacy Policy UScan reads diagnostic data"));
	}

	/**
	 * A user who bought a product registers; an empty name is refused, and the full form reaches the service
	 * and shows as registered.
	 */
	@Test
	public void aFullFormRegistersTheUserAndAnEmptyNameIsRefused() throws Exception
	{
		// A product user id is stored before the start so the Register entry leads to the form
		// these steps fill in.
		preferences.setProductUserId("user-1");
		host = new AppHost().start();
		// Done with no name typed must be refused with a toast instead of sending the form.
		assertTrue(host.play("click @id/vehicle_profile_button_settings\nclick Register\nclick Done\nscreen")
				.contains("-- toast: A name is required."));

		String out = host.play("type @id/edit_register_user_name Ann Driver\ntype @id/edit_register_user_email ann@example.com\n"
				+ "click Female\nclick @id/spinner_register_user_age\nclick 25 to 34\nclick @id/button_register_user_purchased\n"
				+ "click OK\nclick Done\nwait 2000\nscreen");
		assertTrue(out.contains("@id/text_register_user_status \"You are registered.\""));
		// The webService registrations list holds what the app sent; the first entry must carry
		// the typed name and the chosen age band.
		assertEquals("Ann Driver", host.webService().registrations.get(0).get("name").getAsString());
		assertEquals("25 to 34", host.webService().registrations.get(0).get("age").getAsString());
	}
}
