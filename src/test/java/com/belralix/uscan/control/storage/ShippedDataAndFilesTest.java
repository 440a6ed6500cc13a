/*
 * Covers stores that read data shipped with the app (code strings and maintenance schedules),
 * recordings saved as files, and the shared preferences. The code-strings test checks that the
 * copy-database helper replaces an installed file whose version is below the shipped one.
 * Recordings are saved, listed, read and deleted by name through RecordingStorageManager's static
 * methods, with repeated names numbered.
 */
package com.belralix.uscan.control.storage;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.model.CodeString;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.MaintenanceScheduleItem;
import com.belralix.uscan.util.RecordingFrame;
import com.belralix.uscan.util.SensorRecording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShippedDataAndFilesTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		StoreReset.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void codeStringGivesTextAndSeverityAndNothingForAnUnknownCode() {
		CodeString misfire = CodeStringsStore.getInstance(ctx).getString("P0300");
		assertEquals("Random/Multiple Cylinder Misfire Detected", misfire.getDescription());
		// The severity is stored as a string; parsed, it must equal the critical level.
		assertEquals(DiagnosticsItemStore.SEVERITY_CRITICAL, Integer.parseInt(misfire.getSeverity()));
		// A code absent from the shipped file returns null instead of throwing.
		assertNull(CodeStringsStore.getInstance(ctx).getString("P9999"));
	}

	@Test
	public void anOlderCodeStringsFileIsReplacedByTheShippedOne() throws Exception {
		// The first start copies the shipped file, which is then made an older version, as an update finds it.
		CodeStringsStore.getInstance(ctx);
		// The helper for code_strings.db is opened with version 64, and closing it releases the
		// file for the raw edit below.
		CopyDatabaseOrmLiteDatabaseHelper.getHelper(ctx, "code_strings.db", 64).close();
		StoreReset.reset();
		String path = ctx.getDatabasePath("code_strings.db").getPath();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Marking the installed copy 63 puts it one version below the shipped 64.
		old.setVersion(63);
		old.close();

		// The next lookup goes through a fresh helper, which must copy the shipped file over the
		// older one before answering.
		assertEquals("Random/Multiple Cylinder Misfire Detected", CodeStringsStore.getInstance(ctx).getString("P0300").getDescription());
		SQLiteDatabase now = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		// Version 64 on disk shows that the file was replaced, not merely read.
		assertEquals(64, now.getVersion());
		now.close();
	}

	@Test
	public void maintenanceScheduleByLeoIdKeepsNormalScheduleRecords() {
		// Leo id 2016001 yields seven schedule items; each must have a valid frequency and none
		// may be record 9.
		List<MaintenanceScheduleItem> schedule = MaintenanceStore.getInstance(ctx).getMaintenanceSchedule(2016001);
		assertEquals(7, schedule.size());
		for (MaintenanceScheduleItem item : schedule) {
			assertTrue(item.getRecord().getFrequency().isValidFrequency());
			assertNotEquals(9, item.getRecord().getRecNo());
		}
		assertEquals("Rotate tires", MaintenanceStore.getInstance(ctx).getMaintenanceRecord(3).toString());
		// An id with no schedule gives an empty list rather than null.
		assertTrue(MaintenanceStore.getInstance(ctx).getMaintenanceSchedule(1).isEmpty());
	}

	@Test
	public void recordingIsSavedListedReadAndDeleted() {
		DiagnosticsItemPID rpm = new DiagnosticsItemPID();
		rpm.setShortName("RPM");
		rpm.setValueType(PIDValueType.ANALOG);
		rpm.setEnglishValue(750f);
		// The frame holds one PID slot, filled at index 0.
		RecordingFrame frame = new RecordingFrame(1);
		frame.setPidAt(0, rpm);
		SensorRecording recording = new SensorRecording();
		// The name contains a slash, so saving must handle it even though it cannot be used as a
		// plain file name.
		recording.setRecordingName("Idle 1/2");
		recording.addRecordingFrame(frame);

		assertTrue(RecordingStorageManager.saveRecording(ctx, "Idle 1/2", recording));
		// The list gives back the name as it was saved.
		assertEquals(Arrays.asList("Idle 1/2"), RecordingStorageManager.getSavedRecordingList(ctx));
		SensorRecording read = RecordingStorageManager.readRecording(ctx, "Idle 1/2");
		assertEquals(750f, read.getRecordingFrameAt(0).getSensorList().get(0).getEnglishValue(), 0f);
		// The same name saved again is numbered, and each copy is found under its listed name.
		assertTrue(RecordingStorageManager.saveRecording(ctx, "Idle 1/2", recording));
		assertTrue(RecordingStorageManager.saveRecording(ctx, "Idle 1/2", recording));
		// Three saves give three entries: the name itself, then the name numbered 02 and 03.
		assertEquals(3, RecordingStorageManager.getSavedRecordingList(ctx).size());
		assertNotNull(RecordingStorageManager.readRecording(ctx, "Idle 1/2 03"));
		assertTrue(RecordingStorageManager.deleteRecording(ctx, "Idle 1/2 02"));
		assertTrue(RecordingStorageManager.deleteRecording(ctx, "Idle 1/2 03"));
		assertTrue(RecordingStorageManager.deleteRecording(ctx, "Idle 1/2"));
		// After the three deletes, nothing is listed.
		assertTrue(RecordingStorageManager.getSavedRecordingList(ctx).isEmpty());
	}

	@Test
	public void preferencesReadBackAsWritten() {
		SharedPreferencesStore prefs = SharedPreferencesStore.getStore(ctx);
		// Defaults on a fresh install: the EULA is not accepted, the last vehicle id is invalid,
		// and the firmware info reports 2.12.
		assertFalse(prefs.getEulaAccepted());
		assertFalse(prefs.isVehicleIdValid(prefs.getLastVehicleId()));
		assertEquals("2.12", prefs.getAvailableFirmwareUpdateInfo().versionCompareString());
		prefs.setEulaAccepted(true);
		prefs.setLastVehicleId(3);
		prefs.setLastDeviceAddress("00:11:22:33:44:55");
		prefs.setSystemOfUnits(LeoConversionUnits.METRIC);

		// A second instance, rather than the shared one, reads back only what was persisted.
		SharedPreferencesStore next = new SharedPreferencesStore(ctx);
		assertTrue(next.getEulaAccepted());
		assertEquals(3, next.getLastVehicleId());
		assertEquals("00:11:22:33:44:55", next.getLastDeviceAddress());
		assertEquals(LeoConversionUnits.METRIC, next.getSystemOfUnits());
		// The install id is generated once and read back the same by the second instance.
		assertEquals(prefs.getApplicationInstallId(), next.getApplicationInstallId());
	}
}
