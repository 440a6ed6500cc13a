package vci;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.utils.BitMaskingUtils;
import com.belralix.vcicomm.ProgramMode;
import com.belralix.vcicomm.VCIApp;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the VCI, the Bluetooth OBD-II scanner (a device): a bonded Bluetooth device, whose RFCOMM sockets
 * ShadowScannerDevice hands to it. In app mode it answers the messages of VCIApp (power with a low-voltage shutdown
 * notice, tool data, version, disarm, disconnect, writing the brand and the serial number, entering program mode)
 * with 0xBF frames, and passes the vehicle requests (group 1) to the Car plugged into it. Its boot loader (program
 * mode) answers the ping, takes the RAM and ROM records that LoadProgram writes and the brand, erases the app (the
 * ROM records) and restarts in app mode, running the image written: its version is the image's first two bytes
 * (major, minor). It answers any other command with an error. It writes to the app from one thread that lives as
 * long as the link and never closes its end: it drops a link by ending that thread, as a VCI that shuts down does.
 */
public final class Scanner
{
	private static final Map<String, Scanner> PAIRED = new ConcurrentHashMap<>();
	private static final float SHUTDOWN_VOLTS = 11.5f;
	private static final int SHUTDOWN_SECONDS = 60;
	/** A reply takes this long over the Bluetooth link. */
	private static final long LINK_LATENCY_MILLISECONDS = 20;
	private static final byte ACK = 0x01;
	private static final byte BAD_CMD = 0x02;
	private static final byte BAD_CHKSUM = 0x03;

	public final String address;
	public volatile int appMajor = 2;
	public volatile int appMinor = 12;
	public volatile int bootVersion = 3;
	/** The brand byte, -1 (0xFF) while unbranded; the serial number, -1 while there is none. */
	public volatile int brand = -1;
	public volatile int serial = -1;
	public volatile boolean programMode;
	public volatile boolean poweredOn = true;
	public volatile boolean disarmed;
	/** The vehicle it is plugged into, none when null. */
	public volatile Car car;
	/** What the boot loader wrote: data by address. */
	public final Map<Integer, byte[]> ram = new ConcurrentHashMap<>();
	public final Map<Integer, byte[]> rom = new ConcurrentHashMap<>();
	/** The boot loader answers this many ROM writes with a bad checksum, as over a noisy link. */
	public volatile int romWritesToRefuse;

	/** The permanent ids that the VCI keeps, by VIN. */
	private final Map<String, Integer> permanentIds = new ConcurrentHashMap<>();
	private volatile long lowVoltageSince;
	private volatile Link link;

	private Scanner(String address)
	{
		this.address = address;
	}

	/** Pairs a new VCI with the phone, as the system's Bluetooth settings would; it replaces any at the address. */
	public static Scanner pair(String name, String address)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
		shadowAdapter.setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
		Set<BluetoothDevice> bonded = new HashSet<>();
		for (BluetoothDevice other : adapter.getBondedDevices())
		{
			if (!other.getAddress().equals(address))
				bonded.add(other);
		}
		bonded.add(device);
		shadowAdapter.setBondedDevices(bonded);

		Scanner scanner = new Scanner(address);
		Scanner old = PAIRED.put(address, scanner);
		if (old != null && old.link != null)
			old.link.end();
		return scanner;
	}

	/** Removes the VCI's bond with the phone, as the system's Bluetooth settings would. */
	public static void unpair(String address)
	{
		ShadowBluetoothAdapter shadowAdapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		Set<BluetoothDevice> bonded = new HashSet<>();
		for (BluetoothDevice other : BluetoothAdapter.getDefaultAdapter().getBondedDevices())
		{
			if (!other.getAddress().equals(address))
				bonded.add(other);
		}
		shadowAdapter.setBondedDevices(bonded);
		Scanner old = PAIRED.remove(address);
		if (old != null && old.link != null)
			old.link.end();
	}

	/** Comes back in reach, or goes out of it, dropping its link as a VCI that shuts down does. */
	public void setPoweredOn(boolean on)
	{
		poweredOn = on;
		if (!on && link != null)
			link.end();
	}

	static Scanner at(String address)
	{
		return PAIRED.get(address);
	}

	/** Takes the two ends of a new RFCOMM socket that the app opened to this VCI. */
	void attach(PipedOutputStream toApp, PipedInputStream fromApp) throws IOException
	{
		if (!poweredOn)
			throw new IOException("The VCI is off");
		if (link != null)
			link.end();
		link = new Link(toApp, fromApp);
	}

	private final class Link
	{
		private final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
		private final PipedInputStream in;
		private volatile boolean ended;

		Link(final PipedOutputStream toApp, PipedInputStream fromApp)
		{
			in = fromApp;
			Thread writer = new Thread("VCI writer " + address)
			{
				@Override
				public void run()
				{
					try
					{
						for (byte[] frame = out.take(); frame.length > 0; frame = out.take())
						{
							pause(LINK_LATENCY_MILLISECONDS);
							toApp.write(frame);
							toApp.flush();
						}
						// The link is dropped: the app's stream ends at once, as a closed RFCOMM link's does.
						toApp.close();
					}
					catch (IOException | InterruptedException e)
					{
						// The app has closed its end.
					}
				}
			};
			Thread reader = new Thread("VCI reader " + address)
			{
				@Override
				public void run()
				{
					try
					{
						for (byte[] request = nextRequest(); request != null && !ended; request = nextRequest())
							answer(request, Link.this);
					}
					catch (IOException e)
					{
						// The app has closed its end.
					}
					end();
				}
			};
			writer.setDaemon(true);
			reader.setDaemon(true);
			writer.start();
			reader.start();
		}

		void send(byte[] frame)
		{
			if (!ended)
				out.add(frame);
		}

		/** The writer sends what it holds, then ends. */
		void end()
		{
			ended = true;
			out.add(new byte[0]);
		}

		/**
		 * A byte from the app; -1 once the app closed its end. A pipe whose last writing thread has ended
		 * reports it, and a later writer revives it, so that only means nothing has come yet.
		 */
		private int next() throws IOException
		{
			while (!ended)
			{
				try
				{
					return in.read();
				}
				catch (IOException e)
				{
					if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage()))
						throw e;
					pause(10);
				}
			}
			return -1;
		}

		/**
		 * The next frame from the app: app messages and the boot loader's commands (0x01..0x21) declare their
		 * length (Hi/Lo, 5 less than the frame's). Of anything else only the first byte is kept.
		 */
		private byte[] nextRequest() throws IOException
		{
			int first = next();
			if (first < 0)
				return null;
			if (first != VCIApp.HEADER && (first < 0x01 || first > 0x21))
			{
				pause(50);
				in.skip(in.available());
				return new byte[] { (byte) first };
			}
			int hi = next();
			int lo = next();
			if (lo < 0)
				return null;
			byte[] frame = new byte[(hi << 8 | lo) + 5];
			frame[0] = (byte) first;
			frame[1] = (byte) hi;
			frame[2] = (byte) lo;
			for (int i = 3; i < frame.length; i++)
			{
				int b = next();
				if (b < 0)
					return null;
				frame[i] = (byte) b;
			}
			return frame;
		}
	}

	private void answer(byte[] request, Link link)
	{
		// Out of reach: the request finds no VCI, and the link drops.
		if (!poweredOn)
		{
			link.end();
			return;
		}
		if (programMode)
		{
			bootLoader(request, link);
			return;
		}
		if (request[0] != VCIApp.HEADER || request.length < 7 || !BitMaskingUtils.verifyChecksum(request))
			return;
		if (request[3] == 1)
		{
			link.send(vehicle(new String(request, 4, request.length - 6, StandardCharsets.US_ASCII)));
			return;
		}
		switch (request[4])
		{
			case 1:
				link.send(sealed(frame(9, 0, 1)));
				programMode = true;
				break;
			case 2:
				link.send(toolData());
				break;
			case 3:
				serial = BitMaskingUtils.getIntValHiLo(Arrays.copyOfRange(request, 5, 9));
				link.send(sealed(frame(9, 0, 3)));
				break;
			case 4:
				brand = request[5];
				link.send(sealed(frame(9, 0, 4)));
				break;
			case 7:
				link.send(versionInfo());
				break;
			case 8:
				link.send(power());
				break;
			case 9:
				disarmed = true;
				link.send(sealed(frame(9, 0, 9)));
				break;
			case 18:
				link.send(sealed(frame(9, 0, 18)));
				poweredOn = false;
				link.end();
				break;
			default:
				break;
		}
	}

	private void bootLoader(byte[] request, Link link)
	{
		byte command = request[0];
		boolean write = command == ProgramMode.writeToROMCmd || command == ProgramMode.writeToRAMCmd;
		boolean brandWrite = command == VCIApp.setBrandScanLoaderCmd;
		boolean known = write || brandWrite || command == ProgramMode.Ping[0] || command == ProgramMode.TransferControl[0]
				|| command == ProgramMode.EraseApp[0] || command == ProgramMode.SetComplete[0] || command == ProgramMode.Reset[0];
		if (!known || request.length < (write ? 9 : brandWrite ? 6 : 5))
		{
			link.send(new byte[] { (byte) 0xFF, 0, 0, BAD_CMD });
			return;
		}
		byte status = ACK;
		if (!BitMaskingUtils.verifyChecksum(request))
			status = BAD_CHKSUM;
		else if (command == ProgramMode.writeToROMCmd && romWritesToRefuse > 0)
		{
			romWritesToRefuse--;
			status = BAD_CHKSUM;
		}
		else if (brandWrite)
			brand = request[3];
		else if (write)
			(command == ProgramMode.writeToROMCmd ? rom : ram).put(BitMaskingUtils.getIntValHiLo(Arrays.copyOfRange(request, 3, 7)),
					Arrays.copyOfRange(request, 7, request.length - 2));
		else if (command == ProgramMode.EraseApp[0])
			rom.clear();
		link.send(new byte[] { (byte) (command | 0xC0), 0, 0, status });
		if (status == ACK && command == ProgramMode.Reset[0])
		{
			// Restarts running the app image in ROM, if there is one, and drops the link as a restarting VCI does.
			if (!rom.isEmpty())
			{
				byte[] image = rom.get(Collections.min(rom.keySet()));
				appMajor = image[0];
				appMinor = image[1];
			}
			programMode = rom.isEmpty();
			link.end();
		}
	}

	private byte[] vehicle(String request)
	{
		String answer = "";
		int status = 0;
		try
		{
			Car plugged = car;
			if (plugged == null)
				throw new LeoException(LeoStatus.NO_DATA);
			if (request.equals("ID"))
			{
				Integer id = permanentIds.get(plugged.answer("VIN"));
				answer = String.valueOf(id != null ? id : -1);
			}
			else if (request.startsWith("SETID "))
				permanentIds.put(plugged.answer("VIN"), Integer.valueOf(request.substring(6)));
			else
				answer = plugged.answer(request);
		}
		catch (LeoException e)
		{
			status = e.getStatus().ordinal();
		}
		byte[] text = answer.getBytes(StandardCharsets.US_ASCII);
		byte[] reply = frame(text.length + 9, 1, 0);
		reply[6] = (byte) status;
		System.arraycopy(text, 0, reply, 7, text.length);
		return sealed(reply);
	}

	/** Below the shutdown voltage and not disarmed, the VCI counts down to its shutdown. */
	private byte[] power()
	{
		Car plugged = car;
		float volts = (plugged != null) ? plugged.battery : 12.6f;
		boolean low = volts < SHUTDOWN_VOLTS;
		long now = System.currentTimeMillis();
		if (!low)
			lowVoltageSince = 0;
		else if (lowVoltageSince == 0)
			lowVoltageSince = now;
		int seconds = low ? (int) Math.max(0, SHUTDOWN_SECONDS - (now - lowVoltageSince) / 1000) : 0;

		byte[] reply = frame(18, 0, 8);
		int decivolts = Math.round(volts * 10);
		reply[9] = (byte) (decivolts >> 8);
		reply[10] = (byte) decivolts;
		reply[11] = (byte) (low ? 0 : 1);
		reply[13] = (byte) (!low ? 0 : disarmed ? 2 : 1);
		reply[14] = (byte) (seconds >> 8);
		reply[15] = (byte) seconds;
		return sealed(reply);
	}

	private byte[] toolData()
	{
		byte[] reply = frame(56, 0, 2);
		System.arraycopy(BitMaskingUtils.getBytesHiLo(serial), 0, reply, 9, 4);
		reply[13] = 1;
		reply[14] = 3;
		reply[15] = 15;
		reply[16] = 21;
		reply[17] = 1;
		reply[18] = (byte) bootVersion;
		reply[39] = 1;
		reply[40] = (byte) brand;
		reply[41] = (byte) appMajor;
		reply[42] = (byte) appMinor;
		reply[43] = 1;
		return sealed(reply);
	}

	private byte[] versionInfo()
	{
		byte[] reply = frame(30, 0, 7);
		reply[9] = (byte) appMajor;
		reply[10] = (byte) appMinor;
		byte[] text = (appMajor + "." + appMinor).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(text, 0, reply, 12, text.length);
		return sealed(reply);
	}

	/** A reply frame of the given size: header, declared length, group, command echo and status 0. */
	private static byte[] frame(int size, int group, int command)
	{
		byte[] frame = new byte[size];
		frame[0] = (byte) 0xBF;
		frame[1] = (byte) ((size - 5) >> 8);
		frame[2] = (byte) (size - 5);
		frame[3] = (byte) group;
		frame[4] = (byte) command;
		return frame;
	}

	/** Puts the sum of the bytes before the last two into them. */
	private static byte[] sealed(byte[] frame)
	{
		byte[] sum = BitMaskingUtils.getBytesHiLo(BitMaskingUtils.getSimpleChecksum16(frame, 0, frame.length - 2));
		frame[frame.length - 2] = sum[0];
		frame[frame.length - 1] = sum[1];
		return frame;
	}

	private static void pause(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
