/*
 * Prepares the shared scanner test setup. It resets the stores, nulls the singletonManager field
 * of four managers, optionally loads a car file into the paired scanner, stores a UScanDevice at
 * ADDRESS and marks it as the last device, and then obtains a fresh ConnectionManager with itself
 * added as a delegate. Each delegate callback records its argument in a queue kept for that
 * event's name. await then idles the main looper until that queue has an entry and takes it, so
 * each event is read once and in arrival order.
 */
package com.belralix.uscan.control.manager.connection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.control.manager.NotificationPowerManager;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.vcicomm.entities.UScanDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import vci.Car;
import vci.Scanner;

/**
 * Test support: a scanner stand-in paired and remembered as the last scanner, the app's singletons started anew,
 * and a delegate of the ConnectionManager that keeps every event it is told, in order.
 */
class ScannerRig extends SimpleConnectionManagerDelegate
{
	static final String ADDRESS = "00:1B:DC:0F:12:34";
	/**
	 * LinkedBlockingQueue rejects null elements, so a null callback argument is stored as this
	 * marker and turned back into null by await.
	 */
	private static final Object NONE = new Object();

	final Context context = RuntimeEnvironment.getApplication();
	final Scanner scanner = Scanner.pair("UScan VCI", ADDRESS);
	final ConnectionManager manager;
	/**
	 * One queue per event name, created when first needed; the concurrent map and blocking queues
	 * let a callback record from any thread while the test thread polls.
	 */
	private final Map<String, BlockingQueue<Object>> events = new ConcurrentHashMap<>();

	ScannerRig(String vehicleFile) throws Exception
	{
		StoreReset.reset();
		// The four managers are cleared before the ConnectionManager is obtained below, so each
		// rig gets new instances.
		for (Class<?> singleton : new Class<?>[] { ConnectionManager.class, DeviceManager.class, DataStreamManager.class,
				NotificationPowerManager.class })
			ReflectionHelpers.setStaticField(singleton, "singletonManager", null);
		// With a null file the scanner keeps its current car, and a test may set one later.
		if (vehicleFile != null)
			scanner.car = Car.fromResource(vehicleFile);

		UScanDevice device = new UScanDevice();
		device.address = ADDRESS;
		device.name = "UScan VCI";
		device.description = "Garage scanner";
		device.created = new Date();
		DeviceStore.getDeviceStore(context).createDevice(device);
		// Marking this address as the last device is what lets connect reconnect to this scanner.
		SharedPreferencesStore.getStore(context).setLastDeviceAddress(ADDRESS);

		manager = ConnectionManager.getManager(context);
		manager.addDelegate(this);
	}

	int connect()
	{
		manager.attemptDeviceConnectionAndReportStatus();
		// Returns the code of the next connection attempt recorded; tests compare it with the code
		// they expect.
		return (Integer) await("connectionAttemptComplete");
	}

	void close()
	{
		manager.closeDeviceConnection();
	}

	/** The next value that the event brought, waiting for it while the main looper runs. */
	Object await(final String event)
	{
		until(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return !queue(event).isEmpty();
			}
		}, event);
		Object value = queue(event).poll();
		return value == NONE ? null : value;
	}

	static void until(BooleanSupplier condition, String what)
	{
		// The limit is 30 seconds of real time. Each round advances the main looper by 100 ms and
		// sleeps 10 ms; an interrupt ends the wait as a test failure.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			assertTrue("Waited in vain for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	private BlockingQueue<Object> queue(String event)
	{
		BlockingQueue<Object> queue = events.get(event);
		if (queue == null)
		{
			// putIfAbsent followed by get means two threads racing to create a queue both end up
			// using the single queue that is stored.
			events.putIfAbsent(event, new LinkedBlockingQueue<Object>());
			queue = events.get(event);
		}
		return queue;
	}

	private void record(String event, Object value)
	{
		queue(event).add(value == null ? NONE : value);
	}

	@Override
	public boolean requiresActivePing()
	{
		return true;
	}

	@Override
	public void connectionAttemptComplete(Integer connectionCode, com.belralix.vcicomm.VCIConnection vci, UScanDevice device)
	{
		record("connectionAttemptComplete", connectionCode);
	}

	@Override
	public void connectionClosed()
	{
		record("connectionClosed", true);
	}

	@Override
	public void notifyPowerIsLow(float voltage, long timeoutMilliseconds)
	{
		// The voltage and the timeout are boxed into an array; tests read them back as Float at
		// index 0 and Long at index 1.
		record("notifyPowerIsLow", new Object[] { voltage, timeoutMilliseconds });
	}

	@Override
	public void loadProgramComplete(boolean success, boolean terminalFailure)
	{
		// Only the success flag is recorded; terminalFailure is dropped.
		record("loadProgramComplete", success);
	}

	@Override
	public void setBrandComplete(boolean success)
	{
		record("setBrandComplete", success);
	}

	@Override
	public void setSerialNumberComplete(boolean success)
	{
		record("setSerialNumberComplete", success);
	}

	@Override
	public void autoIdComplete(LeoException exception)
	{
		record("autoIdComplete", exception);
	}

	@Override
	public void vehicleIdComplete(LeoException exception)
	{
		record("vehicleIdComplete", exception);
	}

	@Override
	public void setPermanentVehicleIdComplete(LeoException exception)
	{
		record("setPermanentVehicleIdComplete", exception);
	}

	@Override
	public void quickCheckComplete(LeoException exception)
	{
		record("quickCheckComplete", exception);
	}

	@Override
	public void discoverModulesComplete(LeoException exception)
	{
		record("discoverModulesComplete", exception);
	}

	@Override
	public void readCodesComplete(LeoException exception)
	{
		record("readCodesComplete", exception);
	}

	@Override
	public void eraseCodesComplete(LeoException exception, boolean vsaLightIsOn)
	{
		// The exception and the VSA flag are kept as a pair so one await returns both.
		record("eraseCodesComplete", new Object[] { exception, vsaLightIsOn });
	}

	@Override
	public void calibrateVSAComplete(LeoException exception)
	{
		record("calibrateVSAComplete", exception);
	}
}
