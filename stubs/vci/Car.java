package vci;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vehicle that the VCI is plugged into (a device): the car a vehicle file describes, the user's
 * input (see the examples beside it for the form). It answers the vehicle requests that the VCI passes on, a line
 * of text each (VIN, MODULES, CODES module, FREEZE module code, ERASE module, CALIBRATE VSA, MIL, MONITORS,
 * ADDRESSES, PIDS address, VALUE address key), and keeps what they change: erasing clears a module's codes (and
 * the MIL with the last of them), and each sensor's raw value moves on every time it is read.
 */
public final class Car
{
	/** The battery's voltage. */
	public volatile float battery = 12.6f;

	private String vin;
	private boolean milOn;
	private boolean vsaLightOn;
	private final Map<String, String> modules = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> codes = new LinkedHashMap<>();
	private final List<String> monitors = new ArrayList<>();
	private final Map<String, Map<String, int[]>> sensors = new LinkedHashMap<>();

	public static Car fromFile(String path) throws IOException
	{
		try (InputStream in = new FileInputStream(path))
		{
			return new Car(in);
		}
	}

	public static Car fromResource(String name) throws IOException
	{
		try (InputStream in = Car.class.getResourceAsStream("/vci/" + name))
		{
			return new Car(in);
		}
	}

	private Car(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.trim().split("\\|");
			switch (f[0])
			{
				case "vin":
					vin = f[1];
					break;
				case "battery":
					battery = Float.parseFloat(f[1]);
					break;
				case "module":
					modules.put(f[1], f[2]);
					codes.put(f[1], new LinkedHashMap<String, String>());
					break;
				case "code":
					codes.get(f[1]).put(f[2], f.length > 3 ? f[3] : "");
					break;
				case "mil":
					milOn = f[1].equals("on");
					break;
				case "vsa":
					vsaLightOn = f[1].equals("on");
					break;
				case "monitor":
					monitors.add(f[1] + "=" + f[2]);
					break;
				case "pid":
					if (!sensors.containsKey(f[1]))
						sensors.put(f[1], new LinkedHashMap<String, int[]>());
					sensors.get(f[1]).put(f[2], new int[] { Integer.parseInt(f[3]), Integer.parseInt(f[4]), 0 });
					break;
				default:
					throw new IOException("Not a vehicle fact: " + line);
			}
		}
	}

	/** The answer to a vehicle request; a request the car cannot answer throws the status the VCI reports. */
	public synchronized String answer(String request) throws LeoException
	{
		String[] r = request.split(" ");
		switch (r[0])
		{
			case "VIN":
				if (vin == null)
					throw new LeoException(LeoStatus.NO_DATA);
				return vin;
			case "MODULES":
				return join(modules);
			case "ADDRESSES":
			{
				Map<String, String> addresses = new LinkedHashMap<>();
				for (Map.Entry<String, String> module : modules.entrySet())
				{
					if (sensors.containsKey(module.getValue()))
						addresses.put(module.getKey(), module.getValue());
				}
				return join(addresses);
			}
			case "CODES":
				return String.join(",", module(r[1]).keySet());
			case "FREEZE":
			{
				String frame = module(r[1]).get(r[2]);
				if (frame == null)
					throw new LeoException(LeoStatus.NOT_FOUND);
				Map<String, String> data = new LinkedHashMap<>();
				for (String pid : frame.split(";"))
				{
					if (!pid.isEmpty())
						data.put(pid.substring(0, pid.indexOf('=')), raw(Integer.parseInt(pid.substring(pid.indexOf('=') + 1))));
				}
				return join(data);
			}
			case "ERASE":
			{
				module(r[1]).clear();
				boolean anyCodes = false;
				for (Map<String, String> held : codes.values())
					anyCodes |= !held.isEmpty();
				milOn &= anyCodes;
				if (r[1].equals("ABS") && vsaLightOn)
					throw new LeoException(LeoStatus.CHECK_VSA_LIGHT);
				return "";
			}
			case "CALIBRATE":
				vsaLightOn = false;
				return "";
			case "MIL":
				return milOn ? "ON" : "OFF";
			case "MONITORS":
				return String.join(",", monitors);
			case "PIDS":
				return String.join(",", sensor(r[1]).keySet());
			case "VALUE":
			{
				int[] sensor = sensor(r[1]).get(r[2]);
				if (sensor == null)
					throw new LeoException(LeoStatus.NOT_FOUND);
				// From FROM to TO and back, in four steps each way.
				int step = sensor[2]++ % 8;
				return raw(sensor[0] + (sensor[1] - sensor[0]) * (step <= 4 ? step : 8 - step) / 4);
			}
			default:
				throw new LeoException(LeoStatus.INVALID_REQUEST);
		}
	}

	private Map<String, String> module(String module) throws LeoException
	{
		Map<String, String> held = codes.get(module);
		if (held == null)
			throw new LeoException(LeoStatus.NOT_FOUND);
		return held;
	}

	private Map<String, int[]> sensor(String address) throws LeoException
	{
		Map<String, int[]> pids = sensors.get(address);
		if (pids == null)
			throw new LeoException(LeoStatus.NOT_FOUND);
		return pids;
	}

	/** A raw value as the vehicle sends it: two bytes, high first, in hex. */
	private static String raw(int value)
	{
		return String.format("%04X", value & 0xFFFF);
	}

	private static String join(Map<String, String> pairs)
	{
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> pair : pairs.entrySet())
			text.append(text.length() > 0 ? "," : "").append(pair.getKey()).append('=').append(pair.getValue());
		return text.toString();
	}
}
