/*
 * Tests ProductManager's catalogue and purchase paths as the screens call them. setUp resets the
 * stores and the product and web-client singletons, starts the web service, creates the manager
 * with a delegate that records both callbacks in fields, and waits for the first catalogue update.
 * Tests that expect a purchase to go through set IabHelper's static sPaid to true, and tearDown
 * sets it back and empties sOwned so that nothing carries into the next test. purchase and
 * awaitProductsUpdated run the main looper for up to 20 seconds each.
 */
package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.belralix.uscan.control.activity.ProductPurchaseActivityBase;
import com.belralix.uscan.control.manager.product.SyncPurchasesAlarmHandler;
import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductCategory;
import com.belralix.uscan.model.ProductDescription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;

import webservice.WebService;

/**
 * The catalogue, the purchase and its report, through ProductManager as the screens call it,
 * against the billing and web service stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductManagerTest {

	/**
	 * The vehicle the purchase is made for; VEHICLE_ID + 1 serves as a vehicle that bought
	 * nothing.
	 */
	private static final int VEHICLE_ID = 7;

	private Context context;
	private WebService service;
	private ProductManager productManager;
	/**
	 * A Boolean, null until the callback arrives, so purchase can tell "no answer yet" apart from
	 * a failed attempt.
	 */
	private Boolean purchaseSucceeded;
	private boolean productsUpdated;

	@Before
	public void setUp() throws Exception {
		StoreReset.reset();
		for (Class<?> owner : new Class<?>[] { ProductManager.class, WebClientManager.class }) {
			setStatic(owner, "singletonManager", null);
		}
		setStatic(ServiceOperationManagerBase.class, "oFactory", null);
		setStatic(ServiceOperationInfoCache.class, "oSingleton", null);
		context = RuntimeEnvironment.getApplication();
		service = WebService.startFor(context);

		productManager = ProductManager.getManager(context);
		productManager.addDelegate(new ProductManagerDelegate() {
			@Override
			public void productsUpdated() {
				productsUpdated = true;
			}

			@Override
			public void productPurchaseAttemptComplete(boolean succeeded) {
				purchaseSucceeded = succeeded;
			}
		});
		// The first update is awaited so that the catalogue holds its manifest before any test
		// reads it.
		awaitProductsUpdated();
	}

	@After
	public void tearDown() throws Exception {
		service.stop();
		// sPaid and sOwned are static, so they outlive the test unless reset here.
		setStatic(IabHelper.class, "sPaid", false);
		((List<?>) getStatic(IabHelper.class, "sOwned")).clear();
	}

	@Test
	public void anUnpaidPurchaseLeavesTheCategoryClosed() throws Exception {
		assertFalse(catalog().doesUserOwnAnyOfCategory(ProductCategory.CATEGORY_ABS));

		assertFalse(purchase());
		assertFalse(catalog().doesVehicleHaveCategoryAccess(VEHICLE_ID, ProductCategory.CATEGORY_ABS));
		// A declined purchase must not be reported to the service at all.
		assertTrue(service.purchases.isEmpty());
	}

	@Test
	public void aPaidPurchaseIsReportedAndOpensTheCategoryForItsVehicle() throws Exception {
		setStatic(IabHelper.class, "sPaid", true);

		assertTrue(purchase());
		assertEquals(String.valueOf(VEHICLE_ID), service.purchases.get(0).get("vehicleID").getAsString());
		// The service receives the same user id that the app keeps in its preferences.
		assertEquals(service.purchases.get(0).get("userID").getAsString(), SharedPreferencesStore.getStore(context).getProductUserId());
		assertTrue(catalog().doesVehicleHaveCategoryAccess(VEHICLE_ID, ProductCategory.CATEGORY_ABS));
		assertFalse(catalog().doesVehicleHaveCategoryAccess(VEHICLE_ID + 1, ProductCategory.CATEGORY_ABS));
		assertFalse(catalog().doesUserOwnAnyOfCategory(ProductCategory.CATEGORY_SRS));

		// The store refunds it: the next refresh reports the refund to the service and closes the category.
		((List<?>) getStatic(IabHelper.class, "sOwned")).clear();
		productsUpdated = false;
		productManager.initializeCatalog();
		awaitProductsUpdated();
		// The refund reaches the service as a second purchase record whose price is negative.
		assertTrue(service.purchases.get(1).get("price").getAsString().startsWith("-"));
		assertFalse(catalog().doesVehicleHaveCategoryAccess(VEHICLE_ID, ProductCategory.CATEGORY_ABS));
	}

	@Test
	public void aPurchaseTheServiceMissesIsRetriedByAlarm() throws Exception {
		setStatic(IabHelper.class, "sPaid", true);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// No alarm is set beforehand, so the one found after the purchase comes from it.
		assertNull(alarms.getNextScheduledAlarm());
		// Stopping the service makes the report fail while the store still accepts the purchase,
		// so purchase returns true and a retry alarm aimed at SyncPurchasesAlarmHandler is
		// expected.
		service.stop();

		assertTrue(purchase());
		ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
		assertNotNull(retry);
		assertEquals(SyncPurchasesAlarmHandler.class.getName(),
				shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
	}

	private ProductCatalog catalog() {
		return productManager.getProductCatalog();
	}

	/**
	 * Asks for the first ABS product for one vehicle, as the market does, and waits for the answer.
	 */
	private boolean purchase() throws Exception {
		// The first specific product of the ABS category, the single-vehicle item the test buys.
		ProductDescription absForOneVehicle = catalog().getProductManifest()
				.getCategoryByCode(ProductCategory.CATEGORY_ABS).getSpecificProducts().get(0);
		// get() without create() gives an activity instance that has not run its lifecycle.
		ProductPurchaseActivityBase activity = Robolectric.buildActivity(ProductPurchaseActivityBase.class).get();
		productManager.requestPurchaseProduct(activity, absForOneVehicle, String.valueOf(VEHICLE_ID), "Honda Civic", 3);
		long deadline = System.currentTimeMillis() + 20000;
		// The loop ends on the first callback or at the deadline; the assertion after it reports a
		// missing answer.
		while (purchaseSucceeded == null && System.currentTimeMillis() < deadline) {
			settle();
		}
		assertNotNull("The purchase attempt did not end.", purchaseSucceeded);
		return purchaseSucceeded;
	}

	private void awaitProductsUpdated() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!productsUpdated && System.currentTimeMillis() < deadline) {
			settle();
		}
		assertTrue("The catalogue was not updated.", productsUpdated);
	}

	private static void settle() throws InterruptedException {
		// idle runs every task already queued on the main looper; the short sleep lets background
		// threads move on between passes.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5);
	}

	private static Object getStatic(Class<?> owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on owner itself, not inherited ones.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
