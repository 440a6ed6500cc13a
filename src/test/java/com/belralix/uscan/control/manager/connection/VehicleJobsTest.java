/*
 * Exercises each vehicle diagnostic job on a scanner loaded with the camry.txt car. Before each
 * test it connects and requires connection code 8. A test starts a job through the
 * ConnectionManager and waits for that job's completion event, where a null value means no
 * LeoException. It then reads the outcome by building a new library entity and calling load, so
 * results are taken from the library's stored data, not from the callback. The data stream test
 * uses DataStreamManager instead and answers its selection prompts from a delegate.
 */
package com.belralix.uscan.control.manager.connection;

import static org.junit.Assert.*;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.dvdb.LeoMonitorStatus;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCs;
import com.belralix.leolibrary.entities.FreezeFrameEntry;
import com.belralix.leolibrary.entities.IMMonitorData;
import com.belralix.leolibrary.entities.IMReadiness;
import com.belralix.leolibrary.entities.ModuleListEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.leolibrary.entities.ReadDTCsModuleList;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.model.DiagnosticsItemPID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The vehicle side of the diagnostic jobs, run on the car of stubs/vci/camry.txt through the scanner stand-in and the
 * Leo engine stand-in, as the screens call the ConnectionManager.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest
{
	/**
	 * The VIN that the loaded car reports, checked after both Auto ID and Vehicle ID.
	 */
	private static final String VIN = "4T1BF1FK3GU123456";

	private ScannerRig rig;

	@Before
	public void setUp() throws Exception
	{
		rig = new ScannerRig("camry.txt");
		assertEquals(8, rig.connect());
	}

	@After
	public void tearDown()
	{
		rig.close();
	}

	/** Auto ID reads the car's VIN. */
	@Test
	public void autoIdReadsTheVin() throws Exception
	{
		assertTrue(rig.manager.runAutoIDOnActiveConnection().isTaskLaunched());
		assertNull(rig.await("autoIdComplete"));

		// A new block loaded after the job reads the VIN that the job left behind.
		VehicleIDDataBlock block = new VehicleIDDataBlock();
		block.load();
		assertEquals(VIN, block.getVIN());
	}

	/** Vehicle ID gives the VIN and ID block; the permanent id saved for the vehicle comes back with it. */
	@Test
	public void vehicleIdGivesTheIdBlockWithThePermanentIdSavedToTheScanner() throws Exception
	{
		rig.manager.runVehicleIDOnActiveConnection();
		assertNull(rig.await("vehicleIdComplete"));
		VehicleIDDataBlock block = new VehicleIDDataBlock();
		block.load();
		assertEquals(VIN, block.getVIN());
		assertEquals(3, block.getModuleCount());
		// Before anything is saved, the block has no valid permanent id.
		assertFalse(block.isPermanentIDValid());

		// The id is set on this block and written; a later Vehicle ID read must match this block
		// both by permanent id and by data.
		block.setPermanentVehicleID(2016001);
		rig.manager.runSetPermanentVehicleIDOnActiveConnection(block);
		assertNull(rig.await("setPermanentVehicleIdComplete"));
		rig.manager.runVehicleIDOnActiveConnection();
		assertNull(rig.await("vehicleIdComplete"));
		VehicleIDDataBlock again = new VehicleIDDataBlock();
		again.load();
		assertTrue(again.isEqualToDataBlockByPermanentID(block));
		assertTrue(again.isEqualToDataBlockByData(block));
	}

	/** Module discovery finds the car's modules. */
	@Test
	public void discoversTheModules() throws Exception
	{
		rig.manager.runDiscoverModulesOnActiveConnection();
		assertNull(rig.await("discoverModulesComplete"));

		List<LeoVehicleModule> modules = new ArrayList<>();
		for (ModuleListEntry entry : new ReadDTCsModuleList().getModuleList())
			modules.add(entry.getModule().getModule());
		// List equality checks the order as well as the members: ENGINE, TRANSMISSION, then ABS,
		// which fits the module count of 3 read by Vehicle ID.
		assertEquals(java.util.Arrays.asList(LeoVehicleModule.ENGINE, LeoVehicleModule.TRANSMISSION, LeoVehicleModule.ABS), modules);
	}

	/** Reading a module's codes gives them with their definitions and freeze frames. */
	@Test
	public void readsAModulesCodesWithTheirFreezeFrames() throws Exception
	{
		rig.manager.runReadCodesOnActiveConnection(LeoVehicleModule.ENGINE);
		assertNull(rig.await("readCodesComplete"));

		List<DTCData> codes = loadCodes();
		assertEquals(2, codes.size());
		DTCData misfire = codes.get(0);
		assertEquals("P0300", misfire.getPrimaryCode().getDisplayString());
		assertEquals("Random/Multiple Cylinder Misfire Detected", misfire.getDefinition().get());
		assertEquals(LeoVehicleModule.ENGINE, misfire.getModule());
		List<FreezeFrameEntry> frame = misfire.getFreezeFrame().getData();
		assertEquals(3, frame.size());
		assertEquals("ECT", frame.get(0).getPIDMapEntry().getShortName().get());
		// The first freeze-frame entry is ECT, and its value in metric units must be 90 within
		// 0.01.
		assertEquals(90f, new PIDValues(frame.get(0).getPIDData()).getValue(LeoConversionUnits.METRIC).getValue(), 0.01f);
	}

	/** Reading the codes of a module the car does not have ends in the scan's error. */
	@Test
	public void readingAnAbsentModuleEndsInAnError()
	{
		rig.manager.runReadCodesOnActiveConnection(LeoVehicleModule.SRS0);
		// The completion value is the recorded LeoException; reading a module the car lacks gives
		// the NOT_FOUND status.
		assertEquals(LeoStatus.NOT_FOUND, ((LeoException) rig.await("readCodesComplete")).getStatus());
	}

	/** Erasing clears a module's codes; erasing the ABS codes asks for the VSA calibration, which settles it. */
	@Test
	public void erasesCodesAndCalibratesTheVsa() throws Exception
	{
		rig.manager.runEraseCodesOnActiveConnection(LeoVehicleModule.ENGINE);
		Object[] erased = (Object[]) rig.await("eraseCodesComplete");
		assertNull(erased[0]);
		// Erasing the engine codes gives no exception and reports the VSA light as off; a fresh
		// read then returns no codes.
		assertEquals(false, erased[1]);
		rig.manager.runReadCodesOnActiveConnection(LeoVehicleModule.ENGINE);
		assertNull(rig.await("readCodesComplete"));
		assertTrue(loadCodes().isEmpty());

		rig.manager.runEraseCodesOnActiveConnection(LeoVehicleModule.ABS);
		erased = (Object[]) rig.await("eraseCodesComplete");
		// Erasing ABS codes returns a CHECK_VSA_LIGHT exception with the flag true. After the
		// calibration runs, the same erase reports the flag false, so the calibration has to come
		// between the two erases.
		assertEquals(LeoStatus.CHECK_VSA_LIGHT, ((LeoException) erased[0]).getStatus());
		assertEquals(true, erased[1]);
		rig.manager.runCalibrateVSAOnActiveConnection();
		assertNull(rig.await("calibrateVSAComplete"));
		rig.manager.runEraseCodesOnActiveConnection(LeoVehicleModule.ABS);
		assertEquals(false, ((Object[]) rig.await("eraseCodesComplete"))[1]);
	}

	/** Quick Check reads the MIL, the I/M monitors and the codes of every module. */
	@Test
	public void quickCheckReadsTheMilMonitorsAndAllCodes() throws Exception
	{
		rig.manager.runQuickCheckOnActiveConnection();
		assertNull(rig.await("quickCheckComplete"));

		IMReadiness readiness = new IMReadiness();
		readiness.load();
		assertTrue(readiness.getMILState());
		assertEquals(IMReadiness.EmissionsStatus.FAIL, readiness.getEmissionsStatus());
		List<IMMonitorData> monitors = readiness.getMonitorDatasets().get(0).getData();
		assertEquals(7, monitors.size());
		// Seven monitors in the first dataset, with the fourth, index 3, not ready, alongside a
		// MIL that is on and a FAIL status.
		assertEquals(LeoMonitorStatus.NOT_READY, monitors.get(3).getStatus());
		// Quick Check reads every module, so it returns three codes where the engine read alone
		// returned two.
		assertEquals(3, loadCodes().size());
	}

	/** The data stream of the engine's address reads its PIDs, whose values change between polls. */
	@Test
	public void dataStreamReadsLiveValuesThatChange()
	{
		final DataStreamManager stream = DataStreamManager.getManager(rig.context);
		final List<String> rpm = new ArrayList<>();
		stream.addDelegate(new SimpleDataStreamManagerDelegate()
		{
			@Override
			public void requiresGlobalAddressSelection()
			{
				// Answers the prompt with the first global address offered.
				stream.selectGlobalAddress(0);
			}

			@Override
			public void requiresPidRange()
			{
				// Selects every offered PID, from index 0 to the last index; the test later
				// expects 11 of them.
				stream.selectInitialPollingRange(0, stream.getDataStreamPids().size() - 1);
			}

			@Override
			public void dataUpdated(DiagnosticsItemPID pid)
			{
				// Only RPM updates are kept, as English-unit strings, in the order they arrive.
				if (pid.getShortName().equals("RPM"))
					rpm.add(pid.getEnglishValueString());
			}
		});

		assertTrue(stream.runDataStreamOnActiveConnection().isTaskLaunched());
		ScannerRig.until(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				// Waits for two RPM readings: the first must be 750, and the second must differ
				// from it.
				return rpm.size() >= 2;
			}
		}, "two RPM readings");
		assertEquals(11, stream.getDataStreamPids().size());
		assertEquals("750", rpm.get(0));
		assertNotEquals(rpm.get(0), rpm.get(1));
		// Closes the stream before tearDown closes the connection.
		stream.closeActiveStream();
	}

	private static List<DTCData> loadCodes() throws LeoException
	{
		// Loads the codes from the most recent read, which is why it is called again after each
		// job.
		DTCs codes = new DTCs();
		codes.load();
		return codes.getDTCs();
	}
}
