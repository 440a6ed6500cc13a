/*
 * Exercises the app's database-backed stores against a fresh Robolectric database: schema creation
 * and upgrade, vehicles with their attributes, modules and log entries, the activity log
 * lifecycle, a stored diagnostics item tree, and scanner records with a white list and firmware
 * files. Each test starts from StoreReset, so no store singleton built on an earlier test's
 * application survives. The helpers newVehicle and newEntry build a vehicle with one attribute and
 * the global module, and a read-codes log entry whose root diagnostics item is stored along with
 * the entry.
 */
package com.belralix.uscan.control.storage;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogEntry.LogEntryResultState;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo.FirmwareUpgradeFileType;
import com.belralix.vcicomm.entities.UScanDevice;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStoresTest {

	/**
	 * The application context; a new one is taken in each setUp.
	 */
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// Reset comes before getApplication so every store is created against this test's context
		// and data directory.
		StoreReset.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void freshStartBuildsAllVersionsWithStaticRows() {
		// A new database file must reach schema version 5 and already hold its seeded rows: a
		// user, three white-listed serial numbers, the read-codes process (navigatable) and the
		// OEM category.
		assertEquals(5, UScanOrmLiteDatabaseHelper.getHelper(ctx).getReadableDatabase().getVersion());
		assertNotNull(UScanUserStore.getUserStore(ctx).getUser());
		assertEquals(3, DeviceStore.getDeviceStore(ctx).getAllWhiteListedSerialNumbers().size());
		assertTrue(ActivityLogStore.getActivityLogStore(ctx).getProcessById(ActivityLogStore.PROCESS_KEY_READ_CODES).getIsNavigatable());
		assertNotNull(DiagnosticsItemStore.getDiagnosticsItemStore(ctx).getCategoryByKey(DiagnosticsItemStore.DI_CAT_KEY_OEM));
	}

	@Test
	public void upgradeFromVersionFourRunsTheFifthNode() throws Exception {
		// Opening the helper writably creates the file at version 5; the reset closes that helper
		// so the file can be edited directly.
		UScanOrmLiteDatabaseHelper.getHelper(ctx).getWritableDatabase();
		StoreReset.reset();
		// Opened raw, the file loses two tables and four vehicle columns and is marked version 4,
		// so the next open must rebuild them through the upgrade path.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("UScanData.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DROP TABLE vehicle_service");
		db.execSQL("DROP TABLE serviceplanentry");
		for (String column : new String[] { "avgMiles", "avgMilesUnit", "reminders", "recalcServicePlan" }) {
			db.execSQL("ALTER TABLE vehicles DROP COLUMN " + column);
		}
		db.setVersion(4);
		db.close();

		// Getting the store reopens the helper, which sees version 4 and upgrades the file.
		VehicleStore store = VehicleStore.getVehicleStore(ctx);
		Vehicle vehicle = newVehicle();
		vehicle.setAverageMiles(9000);
		// Creating a vehicle with an average mileage succeeds, and reads back as 9000, only if the
		// avgMiles column is present again.
		assertTrue(store.createVehicle(vehicle));
		assertEquals(9000, store.getVehicleById(vehicle.getId()).getAverageMiles());
		assertEquals(5, UScanOrmLiteDatabaseHelper.getHelper(ctx).getReadableDatabase().getVersion());
		assertNotNull(UScanUserStore.getUserStore(ctx).getUser());
	}

	@Test
	public void garageKeepsVehiclesAndDeleteCascades() {
		VehicleStore store = VehicleStore.getVehicleStore(ctx);
		Vehicle vehicle = newVehicle();
		// The vehicle is created first so the log entry started below can refer to its stored id.
		assertTrue(store.createVehicle(vehicle));
		ActivityLogEntry entry = newEntry(vehicle);
		assertTrue(ActivityLogStore.getActivityLogStore(ctx).startProcess(entry));

		vehicle.setMileage(15000);
		assertTrue(store.updateVehicle(vehicle));
		// get(0) relies on this vehicle being the only one in the fresh database.
		Vehicle stored = store.getAllVehicles().get(0);
		assertEquals(15000, stored.getMileage());
		// The title "Make?" comes from the attribute newVehicle adds.
		assertEquals("Make?", stored.getAttributes().iterator().next().getTitle());
		assertEquals(LeoVehicleModule.GLOBAL.name(), store.getVehicleModules(stored).get(0).getModule().getId());
		// The vehicle read back links to the entry started for it above as its last log entry.
		assertEquals(entry.getId(), stored.getLastLogEntry().getId());

		// Deleting the vehicle must also remove its module references, its log entry and the
		// entry's diagnostics item, as the null and empty checks below require.
		assertTrue(store.deleteVehicle(stored));
		assertNull(store.getVehicleById(vehicle.getId()));
		assertTrue(store.getVehicleModules(vehicle).isEmpty());
		assertNull(ActivityLogStore.getActivityLogStore(ctx).getEntryById(entry.getId()));
		assertNull(DiagnosticsItemStore.getDiagnosticsItemStore(ctx).getItemById(entry.getDiagnosticsItem().getId()));
	}

	@Test
	public void activityLogEntryStartsEndsAndIsListedForItsVehicle() {
		Vehicle vehicle = newVehicle();
		VehicleStore.getVehicleStore(ctx).createVehicle(vehicle);
		ActivityLogStore log = ActivityLogStore.getActivityLogStore(ctx);
		ActivityLogEntry entry = newEntry(vehicle);
		assertTrue(log.startProcess(entry));
		// startProcess stores the entry in the Scanning state.
		assertEquals(LogEntryResultState.Scanning, log.getEntryById(entry.getId()).getLogEntryResultState());

		// endProcess finds the entry by id, sets the given state, text and drawable, and gives it
		// an end date.
		assertTrue(log.endProcess(entry.getId(), LogEntryResultState.Complete, "No codes found", "code_icon_engine", ActivityLogEntry.DrawableType.Icon));
		List<ActivityLogEntry> entries = log.getEntriesByVehicle(vehicle, false);
		assertEquals(1, entries.size());
		assertEquals(LogEntryResultState.Complete, entries.get(0).getLogEntryResultState());
		assertNotNull(entries.get(0).getEndDate());
		// The listed entry carries its diagnostics item, here the root named "Engine" that
		// newEntry built.
		assertEquals("Engine", entries.get(0).getDiagnosticsItem().getName());
		// Only one entry exists, so id + 1 matches none and endProcess returns false.
		assertFalse(log.endProcess(entry.getId() + 1, LogEntryResultState.Error, "", "", ActivityLogEntry.DrawableType.Icon));
	}

	@Test
	public void diagnosticsTreeIsStoredWithAttributesPidsAndUpgradeInfo() {
		Vehicle vehicle = newVehicle();
		VehicleStore.getVehicleStore(ctx).createVehicle(vehicle);
		ActivityLogEntry entry = newEntry(vehicle);
		ActivityLogStore.getActivityLogStore(ctx).startProcess(entry);
		DiagnosticsItem root = entry.getDiagnosticsItem();
		// The root was stored when the process started; it gets an empty child list before the
		// code is added under it.
		root.setChildren(new ArrayList<DiagnosticsItem>());

		// The code item holds one module attribute, one analog PID reading 750 and upgrade info
		// with code id 300.
		DiagnosticsItem code = new DiagnosticsItem("P0300", new DiagnosticsItemCategory(DiagnosticsItemStore.DI_CAT_KEY_GENERIC), "Misfire", DesiredDestination.SingleCode);
		code.setAttributes(new ArrayList<DiagnosticsItemAttribute>());
		code.setPIDs(new ArrayList<DiagnosticsItemPID>());
		DiagnosticsItemAttribute module = new DiagnosticsItemAttribute(new DiagnosticsItemCategory(DiagnosticsItemStore.ATTR_KEY_CD_MODULE));
		module.setValue("ENGINE");
		code.addAttribute(module);
		DiagnosticsItemPID rpm = new DiagnosticsItemPID();
		rpm.setShortName("RPM");
		rpm.setValueType(PIDValueType.ANALOG);
		rpm.setEnglishValue(750f);
		code.addPID(rpm);
		DiagnosticsItemUpgradeInfo upgradeInfo = new DiagnosticsItemUpgradeInfo();
		upgradeInfo.setVehicle(vehicle);
		upgradeInfo.setDiagnosticsItem(code);
		upgradeInfo.setCodeId(300);
		code.setUpgradeInfo(upgradeInfo);
		root.addChild(code);

		DiagnosticsItemStore store = DiagnosticsItemStore.getDiagnosticsItemStore(ctx);
		// Only the code is created here; the checks below read it back through its stored parent.
		assertTrue(store.create(code));
		// The code is found as the first stored child of the root read back by id.
		DiagnosticsItem storedCode = store.getChildren(store.getItemById(root.getId())).get(0);
		assertEquals("P0300", storedCode.getName());
		assertEquals("ENGINE", store.getAttributes(storedCode).get(0).getValue());
		assertEquals(750f, store.getDiagnosticsPIDs(storedCode).get(0).getEnglishValue(), 0f);
		assertEquals(PIDValueType.ANALOG, store.getDiagnosticsPIDs(storedCode).get(0).getValueType());
		assertEquals(300, store.getUpgradeInfo(storedCode).getCodeId());
		// The sub code id was never set, so the stored upgrade info must come back with the
		// INVALID_CODE_ID default.
		assertEquals(DiagnosticsItemUpgradeInfo.INVALID_CODE_ID, store.getUpgradeInfo(storedCode).getSubCodeId());
	}

	@Test
	public void scannersWhiteListAndFirmwareFiles() {
		DeviceStore store = DeviceStore.getDeviceStore(ctx);
		UScanDevice device = new UScanDevice();
		device.address = "00:11:22:33:44:55";
		device.name = "U-Scan 1";
		// The device is first stored with only its address and name, then updated with a
		// description and serial number.
		assertTrue(store.createDevice(device));
		device.description = "Garage scanner";
		device.serialNum = "US1000001";
		assertTrue(store.updateDevice(device));
		// The device read back by address yields its description from toString.
		assertEquals("Garage scanner", store.getDeviceByAddress(device.address).toString());
		assertEquals(1, store.getAllDevices().size());

		// The white list is replaced, not extended: the three seeded serials go, and the
		// duplicated serial is kept once.
		assertTrue(store.replaceWhiteList(new String[] { "US2000001", "US2000001" }));
		assertEquals("US2000001", store.getAllWhiteListedSerialNumbers().get(0).getSerialNumber());
		assertEquals(1, store.getAllWhiteListedSerialNumbers().size());

		byte[] rom = ":00000001FF\n".getBytes();
		assertTrue(store.saveFile(FirmwareUpgradeFileType.Rom, "rom_3_1.hex", rom));
		// A saved file is pending, so no active Rom file exists under that name until
		// activatePendingFiles runs.
		assertNull(store.getActiveFile(FirmwareUpgradeFileType.Rom, "rom_3_1.hex"));
		// The update names the saved Rom file and version 3.1.
		FirmwareVersionUpdate update = new Gson().fromJson(
				"{\"version\":\"3.1\",\"romFileName\":\"rom_3_1.hex\",\"progflashFileName\":\"ram_3_1.hex\"}", FirmwareVersionUpdate.class);
		SharedPreferencesStore prefs = SharedPreferencesStore.getStore(ctx);
		// Activation makes the pending file active and records the update in the preferences
		// passed in.
		assertTrue(store.activatePendingFiles(update, prefs));
		assertArrayEquals(rom, store.getActiveFile(FirmwareUpgradeFileType.Rom, "rom_3_1.hex").getFileData());
		// After activation, the stored update info carries location 2.
		assertEquals(2, prefs.getAvailableFirmwareUpdateInfo().location);
		// A new SharedPreferencesStore, not the shared one, reads 3.1, so the update reached the
		// persisted preferences.
		assertEquals("3.1", new SharedPreferencesStore(ctx).getAvailableFirmwareUpdateInfo().versionCompareString());

		assertTrue(store.deleteDevice(device));
		// A second delete of the same device returns false because the row is already gone.
		assertFalse(store.deleteDevice(device));
	}

	/**
	 * Builds a 2016 vehicle with an empty nickname, 12000 miles, one Make query-step attribute
	 * titled "Make?" and one module reference to the global module.
	 */
	private Vehicle newVehicle() {
		Vehicle vehicle = new Vehicle(2016001, "", "2016", "Toyota", "Camry", "4T1BF1FK3GU123456", "2.5L L4", 12000);
		vehicle.addAttribute(new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, vehicle, 1, SelectionStep.Make, "Make?", "", "Toyota"));
		vehicle.setModules(new ArrayList<VehicleModuleXRef>());
		VehicleModuleXRef global = new VehicleModuleXRef();
		global.setModule(new DiagnosticsModule(LeoVehicleModule.GLOBAL.name()));
		global.setName("All modules");
		vehicle.addModule(global);
		return vehicle;
	}

	/**
	 * Builds a navigatable read-codes entry for the vehicle, with an animation drawable and a root
	 * diagnostics item named "Engine".
	 */
	private ActivityLogEntry newEntry(Vehicle vehicle) {
		ActivityLogEntry entry = new ActivityLogEntry(ActivityLogStore.PROCESS_KEY_READ_CODES);
		entry.setVehicle(vehicle);
		entry.setIsNavigatable(true);
		entry.setDrawableType(ActivityLogEntry.DrawableType.Animation);
		entry.setDiagnosticsItem(new DiagnosticsItem("Engine", new DiagnosticsItemCategory(DiagnosticsItemStore.DI_CAT_KEY_READCODES), "", DesiredDestination.ReadCodes));
		return entry;
	}
}
