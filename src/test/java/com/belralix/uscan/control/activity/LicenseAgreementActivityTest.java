/*
 * Plays a first start from the launcher: rejecting the EULA closes the app, and a relaunch that
 * accepts it lands on LandingPageActivity and records the acceptance in the preferences.
 */
package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belralix.uscan.control.storage.SharedPreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/**
 * The EULA of a first start, rejected and then accepted, as the user does it from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseAgreementActivityTest
{
	@Test
	public void rejectingTheEulaClosesTheAppAndAcceptingItOpensTheLandingPage() throws Exception
	{
		AppHost host = new AppHost().start();
		try
		{
			assertTrue(host.play("click Disagree\nscreen").contains("== (no activity: the app has closed)"));

			// The relaunch shows the agreement again before Agree is clicked.
			String out = host.play("launch\nscreen\nclick Agree");
			assertTrue(out.contains("== LicenseAgreementActivity"));
			assertEquals(LandingPageActivity.class, host.top().getClass());
			assertTrue(SharedPreferencesStore.getStore(RuntimeEnvironment.getApplication()).getEulaAccepted());
		}
		finally
		{
			// Stops the host even when an assertion fails.
			host.stop();
		}
	}
}
