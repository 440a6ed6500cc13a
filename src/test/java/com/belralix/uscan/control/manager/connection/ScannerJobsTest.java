package com.belralix.uscan.control.manager.connection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.PowerManager;

import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.QuickCheckTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import vci.Car;

/**
 * The scanner's own jobs, run against the scanner stand-in through the ConnectionManager as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest
{
	private ScannerRig rig;

	@Before
	public void setUp() throws Exception
	{
		rig = new ScannerRig(null);
	}

	@After
	public void tearDown()
	{
		rig.close();
	}

	/** The last scanner is connected, and CheckVersion reads it into the stored device. */
	@Test
	public void reconnectsToTheLastScannerAndReadsItsVersionBrandAndSerial()
	{
		rig.scanner.brand = 2;
		rig.scanner.serial = 1234;
		rig.scanner.bootVersion = 5;

		assertEquals(8, rig.connect());

		UScanDevice stored = DeviceStore.getDeviceStore(rig.context).getDeviceByAddress(ScannerRig.ADDRESS);
		assertEquals(2, stored.appMajor);
		assertEquals(12, stored.appMinor);
		assertEquals(2, stored.brand);
		assertEquals(5, stored.bootVersion);
		assertEquals("00123454", stored.serialNum);
		assertEquals(5, rig.manager.getConnectionActivityState().getConnectionStateCode());
	}

	/** The scanner's low-voltage notice reaches the delegates; disarm, then disconnect, are sent to it. */
	@Test
	public void lowVoltageNoticeReachesTheDelegatesAndDisarmAndDisconnectReachTheScanner() throws Exception
	{
		rig.scanner.car = Car.fromResource("f150-low-battery.txt");
		rig.connect();

		Object[] notice = (Object[]) rig.await("notifyPowerIsLow");
		assertEquals(11.2f, (Float) notice[0], 0.01f);
		long countdown = (Long) notice[1];
		assertTrue("a minute's countdown in ms: " + countdown, countdown > 50000 && countdown <= 60000);

		rig.manager.activateDisarm();
		ScannerRig.until(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return rig.scanner.disarmed;
			}
		}, "the disarm");
		rig.manager.activateDisconnect();
		rig.await("connectionClosed");
		assertFalse(rig.scanner.poweredOn);
		assertNull(rig.manager.getActiveConnection());
	}

	/** A running task shows the connection notification and holds the wake lock; both go when it ends. */
	@Test
	public void runningTaskHoldsTheNotificationAndWakeLockUntilItEnds() throws Exception
	{
		rig.scanner.car = Car.fromResource("camry.txt");
		rig.connect();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) rig.context.getSystemService(Context.NOTIFICATION_SERVICE));

		assertTrue(rig.manager.runQuickCheckOnActiveConnection().isTaskLaunched());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(notifications.getNotification(1));
		assertTrue(wakeLock.isHeld());

		rig.await("quickCheckComplete");
		assertNull(notifications.getNotification(1));
		assertFalse(wakeLock.isHeld());
	}

	/** An up-to-date scanner comes through the firmware load as a success, and is connected again. */
	@Test
	public void firmwareLoadOnAnUpToDateScannerSucceedsAndReconnects()
	{
		rig.connect();

		assertTrue(rig.manager.loadProgramOntoActiveDevice(firmwareFiles(true)).isTaskLaunched());
		assertEquals(true, rig.await("loadProgramComplete"));
		rig.await("connectionClosed");
		assertEquals(8, rig.await("connectionAttemptComplete"));
	}

	/** A ROM image that cannot be read fails the load after the erase, leaving the scanner in program mode. */
	@Test
	public void unreadableRomImageFailsTheFirmwareLoadAfterTheErase()
	{
		rig.scanner.appMajor = 1;
		rig.scanner.appMinor = 4;
		rig.scanner.rom.put(0, new byte[] { 1, 4 });
		assertEquals(6, rig.connect());

		assertTrue(rig.manager.loadProgramOntoActiveDevice(firmwareFiles(false)).isTaskLaunched());
		assertEquals(false, rig.await("loadProgramComplete"));
		rig.await("connectionClosed");
		assertTrue(rig.scanner.programMode);
		assertTrue(rig.scanner.rom.isEmpty());
		assertEquals(0, rig.manager.getConnectionActivityState().getConnectionStateCode());
	}

	/** The scanner's side: the brand, then the new serial number, are written with their completions. */
	@Test
	public void writesTheBrandAndThenTheSerialNumber()
	{
		rig.connect();

		assertTrue(rig.manager.runSetBrandOnActiveConnection(2).isTaskLaunched());
		assertEquals(true, rig.await("setBrandComplete"));
		assertEquals(2, rig.scanner.brand);
		assertEquals(2, DeviceStore.getDeviceStore(rig.context).getDeviceByAddress(ScannerRig.ADDRESS).brand);

		assertTrue(rig.manager.runSetSerialNumberOnActiveConnection("5678").isTaskLaunched());
		assertEquals(true, rig.await("setSerialNumberComplete"));
		assertEquals(5678, rig.scanner.serial);
	}

	/** A task that ends without a LeoException, here for want of a connection, reaches the delegates as a failure. */
	@Test
	public void taskFailingWithoutAnExceptionIsNoSuccess() throws Exception
	{
		UScanDevice device = DeviceStore.getDeviceStore(rig.context).getDeviceByAddress(ScannerRig.ADDRESS);
		QuickCheckTask task = new QuickCheckTask(rig.context, device);
		task.setProgressHandler(new QuickCheckTaskRunner(rig.manager, false));
		UScanParallelAsyncTaskExecutor.executeTask(task,
				new VCIConnection(rig.context, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ScannerRig.ADDRESS)));

		assertNotNull(rig.await("quickCheckComplete"));
	}

	private FirmwareUpdateInfo.FirmwareFileProvider firmwareFiles(final boolean romReadable)
	{
		return new FirmwareUpdateInfo.FirmwareFileProvider()
		{
			@Override
			public InputStream openFile(FirmwareUpdateInfo info, FirmwareUpdateInfo.FirmwareUpgradeFileType type) throws IOException
			{
				if (!romReadable && type == FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom)
					throw new IOException("The ROM image cannot be read");
				return rig.context.getAssets().open("firmware/" + (type == FirmwareUpdateInfo.FirmwareUpgradeFileType.Ram
						? info.ramHexFile : info.romHexFile));
			}
		};
	}
}
