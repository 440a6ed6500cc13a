package vci;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth link to a VCI (a device): Robolectric's ShadowBluetoothDevice with the insecure
 * RFCOMM socket, the one the app opens on SDK 35, whose two ends go to the Scanner paired at the device's address.
 * A device that is no Scanner, or one that is off, cannot be connected to, nor can a device that an earlier test's
 * app made: its process has ended, though Robolectric leaves its threads running.
 */
@Implements(BluetoothDevice.class)
public class ShadowScannerDevice extends ShadowBluetoothDevice
{
	@RealObject
	private BluetoothDevice device;
	private final Application process = RuntimeEnvironment.getApplication();

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException
	{
		Scanner scanner = Scanner.at(device.getAddress());
		if (scanner == null || process != RuntimeEnvironment.getApplication())
			throw new IOException("No VCI at " + device.getAddress());
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
		scanner.attach(shadowSocket.getInputStreamFeeder(), shadowSocket.getOutputStreamSink());
		return socket;
	}
}
