/*
 * Runs scans through ActivityLogManager as the screens start them, against a simulated car, and
 * checks what the stores and data domains then hold. setUp builds a ManagerRig from camry.txt,
 * adds a garage vehicle with the VIN below and starts the app; tearDown closes the rig. Most tests
 * connect first and run module discovery before reading or erasing codes, because module() looks
 * up the modules that discovery stores. The helpers at the end re-read the vehicle and its entries
 * from the stores on every call, so they see what the scans last wrote.
 */
package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.manager.domaindata.ActivityLogDataDomain;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogEntry.LogEntryResultState;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleModuleXRef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Scans started through ActivityLogManager as the screens start them, against the scanner
 * stand-in plugged into a simulated Camry, and what the data domains make of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	/**
	 * The garage vehicle's VIN; identification is expected to find this vehicle by it.
	 */
	private static final String VIN = "4T1BF1FK3GU123456";

	private ManagerRig rig;
	private Vehicle garageVehicle;

	@Before
	public void setUp() throws Exception {
		rig = new ManagerRig("camry.txt");
		garageVehicle = rig.addVehicle(VIN);
		rig.startApp();
	}

	@After
	public void tearDown() {
		rig.close();
	}

	/** The identified car is the garage vehicle of its VIN, and the delegates hear it. */
	@Test
	public void identifiedVehicleIsMatchedInTheGarageByVin() {
		rig.connect();

		assertEquals(garageVehicle.getId(), rig.identified.getId());
		// Identification also marks the stored vehicle's data block as linked to a vehicle.
		assertTrue(VehicleStore.getVehicleStore(rig.context).getVehicleById(garageVehicle.getId()).getDataBlock().isLinkedToVehicle());
	}

	/** A vehicle's diagnostics start at the root, which lists what the diagnostics pages offer. */
	@Test
	public void diagnosticsStartAtTheRootMenu() {
		// This needs no connection: the profile refresh runs, and the diagnostics item domain's
		// data is collected.
		DiagnosticsItemDataDomain.Data data = rig.refresh("VehicleProfileDataDomain", DiagnosticsItemDataDomain.KEY);

		assertEquals(DesiredDestination.Root, data.getSelectedDiagnosticsItem().getNavigationDestination());
		List<DesiredDestination> offered = new ArrayList<DesiredDestination>();
		for (DiagnosticsItem item : data.getFlatDiagnosticsItems()) {
			offered.add(item.getNavigationDestination());
		}
		// The order is compared as well, so the menu must list these four in this order.
		assertEquals(Arrays.asList(DesiredDestination.ReadCodes, DesiredDestination.EraseCodes, DesiredDestination.ModuleLookup,
				DesiredDestination.DataStream), offered);
	}

	/** Module discovery stores each module with where it stands in the read, erase and lookup lists. */
	@Test
	public void discoverModulesStoresTheModulesWithTheirIndices() {
		rig.connect();
		// rig.selected() is read again after connecting, so the scan gets the vehicle as the
		// screens currently have it.
		rig.scan("DISCOVERMODULES", "Retrieve modules", rig.selected(), null);

		Vehicle stored = VehicleStore.getVehicleStore(rig.context).getVehicleById(garageVehicle.getId());
		assertTrue(stored.getModulesHaveBeenRead());
		StringBuilder modules = new StringBuilder();
		for (VehicleModuleXRef module : stored.getModules()) {
			modules.append(module.getName()).append(' ').append(module.getReadIndex()).append('/')
					.append(module.getEraseIndex()).append('/').append(module.getLookupIndex()).append(';');
		}
		// Integer.MIN_VALUE marks a module missing from a list. For example, ENGINE 0/0/2 is read
		// index 0, erase index 0 and lookup index 2, while GLOBAL and SRS0 appear only in the
		// lookup list, at 0 and 4.
		int none = Integer.MIN_VALUE;
		assertEquals("ENGINE 0/0/2;TRANSMISSION 1/1/1;ABS 2/2/3;GLOBAL " + none + "/" + none + "/0;SRS0 " + none + "/"
				+ none + "/4;", modules.toString());
		assertEquals(LogEntryResultState.Complete, lastEntry().getLogEntryResultState());
	}

	/** Reading the engine's codes stores each with its attributes, freeze frame and friendly text. */
	@Test
	public void readCodesStoresTheModulesCodes() {
		rig.connect();
		rig.scan("DISCOVERMODULES", "Retrieve modules", rig.selected(), null);
		// module("ENGINE") throws an AssertionError if discovery stored no ENGINE module.
		rig.scan("READCODES", "ENGINE", rig.selected(), module("ENGINE").getModule());

		ActivityLogEntry entry = lastEntry();
		assertEquals(LogEntryResultState.Complete, entry.getLogEntryResultState());
		// The description lists the codes read, in order and separated by commas.
		assertEquals("P0300, P0171", entry.getDescription());
		assertEquals("code_icon_engine", entry.getDrawableResourceName());
		// The module's last log entry now points at this read.
		assertEquals(entry.getId(), module("ENGINE").getLastLogEntry().getId());

		DiagnosticsItemStore items = DiagnosticsItemStore.getDiagnosticsItemStore(rig.context);
		// The codes are the children of the entry's diagnostics item, fetched again by id from the
		// store.
		List<DiagnosticsItem> codes = items.getChildren(items.getItemById(entry.getDiagnosticsItem().getId()));
		assertEquals(2, codes.size());
		DiagnosticsItem misfire = codes.get(0);
		assertEquals("P0300", misfire.getName());
		assertEquals("DI_GENERIC", misfire.getDiagnosticsItemCategory().getId());
		assertEquals("Random/Multiple Cylinder Misfire Detected", misfire.getFriendlyDescription());
		assertEquals(3, misfire.getSeverity());
		// The misfire code carries three PIDs, taken here as its freeze-frame data.
		assertEquals(3, misfire.getPIDs().size());
		assertEquals("ENGINE", attribute(misfire, "CD_MODULEDISPLAY"));
	}

	/** Erasing the engine's codes clears them in the car and the module's last reading. */
	@Test
	public void eraseCodesClearsTheModuleAndRecordsTheErase() throws Exception {
		rig.connect();
		rig.scan("DISCOVERMODULES", "Retrieve modules", rig.selected(), null);
		rig.scan("READCODES", "ENGINE", rig.selected(), module("ENGINE").getModule());
		rig.scan("ERASECODES", "ENGINE", rig.selected(), module("ENGINE").getModule());

		// An empty answer from the car for the engine's codes shows that the erase reached it.
		assertEquals("", rig.scanner.car.answer("CODES ENGINE"));
		// The erase also clears the module's pointer to its last reading.
		assertNull(module("ENGINE").getLastLogEntry());
		ActivityLogEntry erase = lastEntry();
		assertEquals("ERASECODES", erase.getProcess().getId());
		assertEquals(LogEntryResultState.Complete, erase.getLogEntryResultState());
		assertEquals(rig.context.getString(R.string.SID_MSG_NO_CODES_FOUND), erase.getDescription());
	}

	/** A Quick Check stores the MIL, the I/M summary with its monitors, and the codes of every module. */
	@Test
	public void quickCheckStoresMilMonitorsAndCodes() {
		rig.connect();
		rig.scan("QUICKCHECK", "Quick Check", rig.selected(), null);

		Vehicle stored = VehicleStore.getVehicleStore(rig.context).getVehicleById(garageVehicle.getId());
		ActivityLogEntry entry = ActivityLogStore.getActivityLogStore(rig.context)
				.getEntryById(stored.getLastLogQuickCheckLogEntry().getId());
		// The vehicle's last Quick Check entry is expected to be Failed, with a red LED, for this
		// car.
		assertEquals(LogEntryResultState.Failed, entry.getLogEntryResultState());
		assertEquals("led_red", entry.getDrawableResourceName());

		DiagnosticsItemStore items = DiagnosticsItemStore.getDiagnosticsItemStore(rig.context);
		List<String> codes = new ArrayList<String>();
		DiagnosticsItem summary = null;
		// The entry's children are split into the I/M summary and the codes.
		for (DiagnosticsItem child : items.getChildren(items.getItemById(entry.getDiagnosticsItem().getId()))) {
			if (child.getDiagnosticsItemCategory().getId().equals("DI_IM_SUMMARY")) {
				summary = child;
			} else {
				codes.add(child.getName() + " " + child.getDiagnosticsItemCategory().getId());
			}
		}
		// The ABS code C0035 appears with the engine's codes, so the check read every module.
		assertEquals(Arrays.asList("P0300 DI_GENERIC", "P0171 DI_GENERIC", "C0035 DI_GENERIC"), codes);
		assertEquals("true", attribute(summary, "IM_MILSTATE"));
		// The monitor counts are 4 + 2 + 1 = 7, matching the seven children of the summary.
		assertEquals("4", attribute(summary, "IM_COMPLETECOUNT"));
		assertEquals("2", attribute(summary, "IM_INCOMPLETECOUNT"));
		assertEquals("1", attribute(summary, "IM_NOTAVAILCOUNT"));
		assertEquals(7, items.getChildren(summary).size());
	}

	/** The log lists the Quick Check; opened, it shows the ABS code masked while nothing is bought. */
	@Test
	public void activityLogOpensTheQuickCheckWithItsAbsCodeMasked() {
		rig.connect();
		rig.scan("DISCOVERMODULES", "Retrieve modules", rig.selected(), null);
		rig.scan("QUICKCHECK", "Quick Check", rig.selected(), null);

		// Discovery and the Quick Check leave one log entry, the Quick Check.
		ActivityLogDataDomain.Data log = rig.refresh("VehicleProfileDataDomain", "ActivityLogDataDomain");
		assertEquals(1, log.getActivityLogEntries().size());
		ActivityLogEntry quickCheck = log.getActivityLogEntries().get(0);
		assertEquals("QUICKCHECK", quickCheck.getProcess().getId());

		// What the log's navigateToDiagnostics has the diagnostics shell do.
		log.getSelectedVehicle().getNavigationState().pushDiagnosticsNavigationState(quickCheck.getDiagnosticsItem(),
				quickCheck, new HashMap<String, String>());
		DiagnosticsItemDataDomain.Data data = rig.refresh("VehicleProfileDataDomain", DiagnosticsItemDataDomain.KEY);

		assertEquals(quickCheck.getId(), data.getSelectedActivityLogEntryId());
		List<String> generic = new ArrayList<String>();
		for (TwoLevelTree<DiagnosticsItem> group : data.getExpandableDiagnosticsItems()) {
			if (group.getNode().getName().equals(rig.context.getString(R.string.SID_HEADER_GENERIC_CODES))) {
				for (DiagnosticsItem code : group.getNode().getChildren()) {
					generic.add(code.getName());
				}
			}
		}
		// The ABS code is listed after the engine codes, as the mask text rather than its own
		// name.
		assertEquals(Arrays.asList("P0300", "P0171", rig.context.getString(R.string.SID_MSG_ABS_CODE_MASK)), generic);
	}

	/** A scan asked for with no scanner connected ends in the start-failed path and writes no log entry. */
	@Test
	public void scanWithoutScannerEndsInTheErrorPathWithoutAnEntry() {
		// No connect before this call, so no scanner is attached when the process starts.
		ActivityLogManager.getManager(rig.context).startProcess("QUICKCHECK", rig.selected(), "Quick Check", null);
		rig.await("onLogEntryStartFailed");

		assertFalse(ActivityLogManager.getManager(rig.context).getProcess().getIsProcessRunning());
		assertTrue(ActivityLogStore.getActivityLogStore(rig.context).getEntriesByVehicle(garageVehicle, true).isEmpty());
		// -1 shows that no entry is recorded as executing.
		assertEquals(-1, SharedPreferencesStore.getStore(rig.context).getExecutingActivityLogEntryId());
		// Once the failed start has ended, running database-related code is expected to return
		// true.
		assertTrue(DomainDataManager.getDomainDataManager(rig.context).safeExecuteDVDBRelatedCode(new Runnable() {
			@Override
			public void run() {
			}
		}));
	}

	private ActivityLogEntry lastEntry() {
		Vehicle stored = VehicleStore.getVehicleStore(rig.context).getVehicleById(garageVehicle.getId());
		// The vehicle is re-read from the store, so its last-entry pointer reflects the latest
		// scan.
		return ActivityLogStore.getActivityLogStore(rig.context).getEntryById(stored.getLastLogEntry().getId());
	}

	private VehicleModuleXRef module(String name) {
		for (VehicleModuleXRef module : VehicleStore.getVehicleStore(rig.context).getVehicleById(garageVehicle.getId()).getModules()) {
			if (module.getName().equals(name)) {
				return module;
			}
		}
		// A missing module fails the test here rather than as a NullPointerException later.
		throw new AssertionError("No module " + name);
	}

	private String attribute(DiagnosticsItem item, String key) {
		for (DiagnosticsItemAttribute attribute : DiagnosticsItemStore.getDiagnosticsItemStore(rig.context).getAttributes(item)) {
			if (attribute.getDiagnosticsItemCategory().getId().equals(key)) {
				return attribute.getValue();
			}
		}
		// null when the item has no attribute of that category.
		return null;
	}
}
