/*
 * Brings up the app's managers in a test. The constructor resets the stores and clears the static
 * singletons, so each rig starts from nothing. It then starts the web service, puts a car loaded
 * from a resource behind a paired scanner, and records that scanner as the stored, last-used
 * device. startApp creates the managers in the app's order and registers delegates that add event
 * names to events and finished processes to finished. connect, scan and refresh start work and
 * then block in await, which runs the main looper until a condition holds or 30 seconds pass.
 * close ends the connection and stops the service.
 */
package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.DataStreamManager;
import com.belralix.uscan.control.manager.connection.DeviceManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.manager.mileage.ServiceAlarmScheduler;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import vci.Car;
import vci.Scanner;
import webservice.WebService;

/**
 * Test support: the managers that SplashActivity's background task creates, started anew against the real stores,
 * the web service stand-in and a scanner stand-in plugged into a simulated car, with a garage vehicle; and waiting,
 * with the main looper running, for what they report.
 */
class ManagerRig {
	/**
	 * The paired scanner, the stored device and the last-device preference all use this one
	 * address, so the connection manager reaches this scanner.
	 */
	static final String ADDRESS = "00:1B:DC:0F:12:34";

	final Context context = RuntimeEnvironment.getApplication();
	final Scanner scanner = Scanner.pair("UScan VCI", ADDRESS);
	final WebService service;
	/**
	 * Copy-on-write lists, so a delegate adding an entry while a wait reads or removes entries
	 * cannot cause a ConcurrentModificationException.
	 */
	final List<ActivityLogEntryProcess> finished = new CopyOnWriteArrayList<ActivityLogEntryProcess>();
	final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Set by vehicleIdComplete. connect waits for the permanent-id write only when this is
	 * non-null.
	 */
	Vehicle identified;

	ManagerRig(String carFile) throws Exception {
		// The singleton fields are nulled by reflection so that the getManager calls below build
		// new managers against the reset stores rather than reuse managers from an earlier test.
		// The classes are grouped by field name because they name the field differently.
		StoreReset.reset();
		for (Class<?> owner : new Class<?>[] { ConnectionManager.class, DeviceManager.class, DataStreamManager.class,
				NotificationPowerManager.class, VehicleIdentificationManager.class, ServiceLogManager.class,
				ProductManager.class, WebClientManager.class }) {
			ReflectionHelpers.setStaticField(owner, "singletonManager", null);
		}
		for (Class<?> owner : new Class<?>[] { ActivityLogManager.class, DomainDataManager.class, ToastManager.class,
				FirmwareManager.class }) {
			ReflectionHelpers.setStaticField(owner, "singleton", null);
		}
		ReflectionHelpers.setStaticField(SharingManager.class, "oSingleton", null);
		ReflectionHelpers.setStaticField(ServiceOperationManagerBase.class, "oFactory", null);
		ReflectionHelpers.setStaticField(ServiceOperationInfoCache.class, "oSingleton", null);
		ReflectionHelpers.setStaticField(LeoInterface.class, "leo", null);
		// Started before startApp, so the managers' first web calls have a server to reach.
		service = WebService.startFor(context);

		scanner.car = Car.fromResource(carFile);
		scanner.brand = 2;
		scanner.serial = 1234;
		UScanDevice device = new UScanDevice();
		device.address = ADDRESS;
		device.name = "UScan VCI";
		device.description = "Garage scanner";
		device.created = new Date();
		// The stored device carries the scanner's address, so the connection manager treats the
		// scanner as an already-paired device.
		DeviceStore.getDeviceStore(context).createDevice(device);
		SharedPreferencesStore.getStore(context).setLastDeviceAddress(ADDRESS);
	}

	/** A garage vehicle for the car, selected, with the profile the vehicle wizard gives it. */
	Vehicle addVehicle(String vin) {
		// The profile list repeats the id, year, make, model and engine given to the constructor.
		Vehicle garageVehicle = new Vehicle(2016001, "Camry", "2016", "Toyota", "Camry", vin, "2.5L L4", 12000);
		garageVehicle.getProfile().set(Arrays.asList("2016001", "2016", "Toyota", "Camry", "2.5L L4"));
		VehicleStore.getVehicleStore(context).createVehicle(garageVehicle);
		// Saving the id as the last vehicle makes it the selected vehicle that the profile domain
		// reports.
		SharedPreferencesStore.getStore(context).setLastVehicleId(garageVehicle.getId());
		return garageVehicle;
	}

	/** What SplashActivity's CreateDatabaseTask and its completion start, then the data domains' first refresh. */
	void startApp() {
		UScanOrmLiteDatabaseHelper.getHelper(context);
		SharedPreferencesStore.getStore(context);
		// Delegates are registered before the web calls and before any connection, so no report
		// arrives before someone is listening.
		VehicleIdentificationManager.getManager(context).addDelegate(new VehicleIdentificationManagerDelegate() {
			@Override
			public void vehicleIdInitiated() {
			}

			@Override
			public void vehicleIdComplete(Vehicle vehicle, List<Vehicle> matchingVehicles) {
				// identified is set before the event is added, so a test that has awaited the
				// event sees the vehicle.
				identified = vehicle;
				events.add("vehicleIdComplete");
			}

			@Override
			public void vehicleDisconnected(boolean requiresPrompting) {
			}
		});
		ActivityLogManager.getManager(context).addDelegate(new SimpleActivityLogManagerDelegate() {
			@Override
			public void onLogEntryStartFailed() {
				events.add("onLogEntryStartFailed");
			}

			@Override
			public void onProcessFinished(ActivityLogEntryProcess process, boolean wasCancelled) {
				finished.add(process);
			}
		});
		FirmwareManager.getManager(context);
		ServiceAlarmScheduler.scheduleServiceAlarms(context);
		ServiceLogManager.getManager(context).blastInitializationWebServiceCalls();
		ConnectionManager.getManager(context).addDelegate(new SimpleConnectionManagerDelegate() {
			@Override
			public void connectionAttemptComplete(Integer code, VCIConnection connection, UScanDevice device) {
				events.add("connectionAttemptComplete");
			}

			@Override
			public void setPermanentVehicleIdComplete(LeoException exception) {
				events.add("setPermanentVehicleIdComplete");
			}
		});
		ProductManager.getManager(context);
		// Waiting for the first profile refresh leaves the app settled before a test begins.
		selected();
	}

	/** The selected vehicle as the screens have it, from a fresh refresh of the vehicle profiles. */
	Vehicle selected() {
		VehicleProfileDataDomain.Data profiles = refresh("VehicleProfileDataDomain", null);
		return profiles.getSelectedVehicle();
	}

	/** Connects the scanner; the vehicle identification that follows, and its write to the scanner, are awaited. */
	void connect() {
		ConnectionManager.getManager(context).attemptDeviceConnectionAndReportStatus();
		await("vehicleIdComplete");
		// When identification found no vehicle, no setPermanentVehicleIdComplete is expected, so
		// none is awaited.
		if (identified != null) {
			await("setPermanentVehicleIdComplete");
		}
	}

	/** Runs one activity-log process as the screens start it, and waits for it to finish. */
	void scan(String processType, String name, Vehicle scanned, DiagnosticsModule module) {
		// The count is taken before the process starts, so only a process that finishes after this
		// call ends the wait, not one that finished earlier.
		int done = finished.size();
		ActivityLogManager.getManager(context).startProcess(processType, scanned, name, module);
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return finished.size() > done;
			}
		}, processType);
	}

	/** Refreshes the data domains from the one named, and hands back its data once it has told its delegates. */
	@SuppressWarnings("unchecked")
	<T> T refresh(final String domainKey, final String waitForKey) {
		// waitForKey lets a caller refresh from one domain and collect the data of another that
		// the refresh reaches. For example, refreshing VehicleProfileDataDomain and waiting on
		// ActivityLogDataDomain returns the log data.
		final String key = waitForKey == null ? domainKey : waitForKey;
		// A one-element array lets the anonymous delegate hand its result back to this method.
		final Object[] data = new Object[1];
		final DomainDataManager manager = DomainDataManager.getDomainDataManager(context);
		DomainDataManagerDelegate delegate = new DomainDataManagerDelegate() {
			@Override
			public void update(KeyedDataDomain<?> dataDomain) {
				data[0] = dataDomain.getData();
			}

			@Override
			public String getDataDomainKey() {
				return key;
			}
		};
		manager.registerDelegate(delegate);
		manager.refreshData(domainKey, false);
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return data[0] != null;
			}
		}, key);
		// The delegate is unregistered before returning, so later refreshes stop writing into this
		// call's array.
		manager.unRegisterDelegate(delegate);
		// The cast is unchecked: if the caller's T does not match the domain's data type, the
		// ClassCastException is thrown at the caller's assignment.
		return (T) data[0];
	}

	void await(final String event) {
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return events.contains(event);
			}
		}, event);
		// The seen event is removed so that one occurrence ends one wait; remove drops only the
		// first match, so a later wait for the same name needs a new report.
		events.remove(event);
	}

	static void await(BooleanSupplier condition, String what) {
		// The condition is checked before the deadline, so a condition that already holds returns
		// without idling. Each pass runs 100 ms of main-looper time, which lets posted and delayed
		// tasks run, then sleeps 10 ms of real time so other threads can progress.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("Waited in vain for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	void close() {
		ConnectionManager.getManager(context).closeDeviceConnection();
		service.stop();
	}
}
