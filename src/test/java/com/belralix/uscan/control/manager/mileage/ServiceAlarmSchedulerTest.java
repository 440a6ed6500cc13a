/*
 * Checks, under Robolectric, that scheduling the service alarm twice leaves exactly one alarm
 * repeating daily, and that firing it raises a stored vehicle's mileage by one day's share of its
 * yearly average. Setup clears the store and manager singletons so each run starts from a fresh
 * database and fresh managers. The test then polls the store while advancing the main looper,
 * because the mileage is not yet updated when the alarm's intent is sent.
 */
package com.belralix.uscan.control.manager.mileage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.Vehicle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The daily alarm that SplashActivity has armed runs ServiceMileageTask through its manifest receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAlarmSchedulerTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		StoreReset.reset();
		// Drops these managers' static instances so they are rebuilt against this test's
		// application rather than one an earlier test left behind.
		ReflectionHelpers.setStaticField(ActivityLogManager.class, "singleton", null);
		ReflectionHelpers.setStaticField(DomainDataManager.class, "singleton", null);
		context = RuntimeEnvironment.getApplication();
	}

	/** Armed once however often the app starts; each firing adds a day's miles; the expired plan notifies nothing. */
	@Test
	public void dailyAlarmAddsADaysMilesToEachVehicle() throws Exception {
		Vehicle vehicle = new Vehicle(2016001, "Camry", "2016", "Toyota", "Camry", "4T1BF1FK3GU123456", "2.5L L4", 12000);
		// A yearly average of 12500 is the input the daily increment is derived from.
		vehicle.setAverageMiles(12500);
		vehicle.setAverageMilesUnit(VehicleStore.MILEAGE_UNIT_YEAR);
		VehicleStore store = VehicleStore.getVehicleStore(context);
		store.createVehicle(vehicle);

		ServiceAlarmScheduler.scheduleServiceAlarms(context);
		// The second call stands for a second app start; the size check below requires that it
		// adds no second alarm.
		ServiceAlarmScheduler.scheduleServiceAlarms(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Sending the pending intent delivers the broadcast the alarm would deliver at its time.
		alarm.operation.send();
		// Bound of 30 seconds of real time; the assert inside the loop fails the test if the
		// mileage is still 12000 by then.
		long end = System.currentTimeMillis() + 30000;
		while (store.getVehicleById(vehicle.getId()).getMileage() == 12000) {
			assertTrue("The mileage task did not run", System.currentTimeMillis() < end);
			// Runs queued main-looper work and moves its clock 100 ms, then sleeps 10 ms of real
			// time so work on other threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		// 12500 miles a year over 365 days is about 34.2 a day; the expected mileage is 12000 + 34
		// = 12034.
		assertEquals(12000 + 34, store.getVehicleById(vehicle.getId()).getMileage());
		// No notification may be posted by the firing.
		assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
