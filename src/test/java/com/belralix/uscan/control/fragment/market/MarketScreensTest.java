/*
 * Drives the app through its text script: it reads a code, opens that code's Code Connect tab and
 * checks the market page's title and two purchase buttons. It then taps a single-vehicle purchase
 * that the store declines, checks the failure message, and comes back to the tab to see that the
 * purchase is still offered. The host is stopped in finally, so a failing assertion still shuts it
 * down.
 */
package com.belralix.uscan.control.fragment.market;

import static com.belralix.uscan.control.fragment.diagnostics.DiagnosticsScreensTest.ENGINE_READ;
import static com.belralix.uscan.control.fragment.diagnostics.DiagnosticsScreensTest.lastScreen;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/**
 * The market page that stands in a code's Code Connect tab, and a purchase that the store does not take.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest
{
	@Test
	public void marketPageListsTheProductsAndAnUnpaidPurchaseLeavesTheLock() throws Exception
	{
		AppHost host = new AppHost().start();
		try
		{
			String screen = lastScreen(host.play(ENGINE_READ + "click P0300\nclick Code Connect\nscreen"));
			// Each assertion passes the whole screen text as its message, so a failure shows what
			// was on screen.
			assertTrue(screen, screen.contains("@id/fragment_market_code_content_title_text \"Code Connect\""));
			assertTrue(screen, screen.contains("@id/fragment_market_code_content_single_vehicle_purchase \"Buy for This Vehicle\""));
			assertTrue(screen, screen.contains("@id/fragment_market_code_content_all_vehicles_purchase \"Buy for All Vehicles\""));

			// The wait gives the purchase attempt time to end before the screen is captured.
			screen = lastScreen(host.play("click Buy for This Vehicle\nwait 2000\nscreen"));
			assertTrue(screen, screen.contains("\"The purchase did not go through.\""));

			// Leaving through Definition and returning rebuilds the tab, so a button still offered
			// shows that the declined purchase unlocked nothing.
			screen = lastScreen(host.play("click Okay\nclick Definition\nclick Code Connect\nscreen"));
			assertTrue(screen, screen.contains("@id/fragment_market_code_content_single_vehicle_purchase \"Buy for This Vehicle\""));
		}
		finally
		{
			host.stop();
		}
	}
}
