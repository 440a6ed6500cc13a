package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.FreezeFrame;
import com.belralix.leolibrary.entities.FreezeFrameEntry;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.leolibrary.entities.VehicleIDModuleData;
import com.belralix.leolibrary.entities.VehicleIDModuleDataEntry;
import com.belralix.leolibrary.utils.BitMaskingUtils;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VehicleCommTask;
import com.belralix.vcicomm.VehicleCommTaskResult;
import com.belralix.vcicomm.VehicleCommTaskStatus;

import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vehicle communication of the maker's libLeoInterface (a vehicle database and diagnostic protocol
 * engine, not to be had): what the shadows of the vehicle tasks' natives share. A task talks to the vehicle only
 * through its own sendMessage, availableMessageBytes and getMessage: each request is a line of text in a group 1
 * frame (0x3F, length Hi/Lo, 1, the text, checksum), which the VCI passes to the vehicle, and each reply a group 1
 * frame (0xBF, length Hi/Lo, 1, 0, status Hi/Lo as a LeoStatus, the text, checksum). A task reports its progress
 * through the task's progress, and stops at its next request once cancelled. A task is an AsyncTask, so its
 * shadow is Robolectric's ShadowPausedAsyncTask too.
 */
abstract class VehicleTaskShadow extends ShadowPausedAsyncTask<VCIConnection, VehicleCommTaskStatus, VehicleCommTaskResult>
{
	private static final long REPLY_TIMEOUT_MILLISECONDS = 5000;

	@RealObject
	protected VehicleCommTask task;

	protected volatile boolean cancelled;

	protected void progress(String text)
	{
		call("progress", ClassParameter.from(String.class, text));
	}

	/** Sends a request to the vehicle and waits for its reply; a reply with an error status throws it. */
	protected String request(String request) throws LeoException
	{
		if (cancelled)
			throw new LeoException(LeoStatus.INVALID_REQUEST);

		byte[] text = request.getBytes(StandardCharsets.US_ASCII);
		byte[] frame = new byte[text.length + 4];
		frame[0] = 0x3F;
		System.arraycopy(BitMaskingUtils.getBytesHiLo((short) (text.length + 1)), 0, frame, 1, 2);
		frame[3] = 1;
		System.arraycopy(text, 0, frame, 4, text.length);
		call("sendMessage", ClassParameter.from(byte[].class, BitMaskingUtils.calculateAndAppendChecksum(frame)));

		long end = System.currentTimeMillis() + REPLY_TIMEOUT_MILLISECONDS;
		while (!cancelled && System.currentTimeMillis() < end)
		{
			if ((Integer) call("availableMessageBytes") == 0)
			{
				call("taskWait", ClassParameter.from(long.class, 5L));
				continue;
			}
			byte[] reply = call("getMessage");
			// The replies to the VCI's own messages reach the task too.
			if (reply.length < 9 || reply[0] != (byte) 0xBF || reply[3] != 1)
				continue;
			int status = BitMaskingUtils.getShortValHiLo(new byte[] { reply[5], reply[6] });
			if (status != 0)
				throw new LeoException(LeoStatus.values()[status]);
			return new String(reply, 7, reply.length - 9, StandardCharsets.US_ASCII);
		}
		throw new LeoException(LeoStatus.NO_DATA);
	}

	/** A reply of the form KEY=VALUE,KEY=VALUE in its order. */
	protected static Map<String, String> pairs(String reply, String separator)
	{
		Map<String, String> pairs = new LinkedHashMap<>();
		for (String pair : reply.split(separator))
		{
			if (!pair.isEmpty())
				pairs.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return pairs;
	}

	protected static byte[] hex(String hex)
	{
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	/** The vehicle ID data block of the connected vehicle: its VIN and what each module answered. */
	protected VehicleIDDataBlock readIdBlock(int permanentId) throws LeoException
	{
		progress("Reading the vehicle identification number");
		String vin = request("VIN");
		VehicleIDModuleData moduleData = new VehicleIDModuleData();
		Map<String, String> modules = pairs(request("MODULES"), ",");
		for (Map.Entry<String, String> module : modules.entrySet())
		{
			moduleData.addData(LeoEngine.entity(VehicleIDModuleDataEntry.class, "moduleAddress",
					Integer.parseInt(module.getValue(), 16), "data", module.getKey().getBytes(StandardCharsets.US_ASCII)));
		}
		return LeoEngine.entity(VehicleIDDataBlock.class, "vin", vin, "permanentVehicleID", permanentId,
				"moduleCount", modules.size(), "moduleData", moduleData);
	}

	/** The codes a module of the vehicle holds, as the vehicle database defines them, with their freeze frames. */
	protected List<DTCData> readCodes(LeoVehicleModule module, String address) throws LeoException
	{
		progress("Reading codes of " + module);
		List<DTCData> codes = new ArrayList<>();
		for (String code : request("CODES " + module).split(","))
		{
			if (code.isEmpty())
				continue;
			String definition = "";
			for (String[] dtc : LeoEngine.DTCS)
			{
				if (dtc[0].equals(code) && (dtc[1].equals(LeoVehicleModule.GLOBAL.name()) || dtc[1].equals(module.name())))
					definition = dtc[2];
			}
			DTCData data = LeoEngine.dtcData(new String[] { code, module.name(), definition });
			FreezeFrame frame = LeoEngine.entity(FreezeFrame.class);
			for (Map.Entry<String, String> pid : pairs(request("FREEZE " + module + " " + code), ",").entrySet())
			{
				int key = Integer.parseInt(pid.getKey());
				frame.getData().add(LeoEngine.entity(FreezeFrameEntry.class, "pidMapEntry",
						pidMapEntry(Integer.parseInt(address, 16), key), "pidData", LeoEngine.pidData(key, hex(pid.getValue()))));
			}
			ReflectionHelpers.setField(data, "freezeFrame", frame.getData().isEmpty() ? null : frame);
			ReflectionHelpers.setField(data, "moduleName", LeoEngine.text(module.name()));
			ReflectionHelpers.setField(data, "codeType", DTCData.CodeType.STORED);
			ReflectionHelpers.setField(data, "codeTypeText", LeoEngine.text("Stored"));
			codes.add(data);
		}
		return codes;
	}

	/** A PID of a module, as the vehicle database (pids.txt) describes it. */
	protected static PIDMapEntry pidMapEntry(int moduleId, int svdbKey) throws LeoException
	{
		String[] pid = LeoEngine.pid(svdbKey);
		return LeoEngine.entity(PIDMapEntry.class, "moduleID", moduleId, "svdbKey", svdbKey, "isGraphable", true,
				"valueType", PIDValueType.ANALOG, "shortName", LeoEngine.text(pid[1]), "longName", LeoEngine.text(pid[2]),
				"metricUnits", LeoEngine.text(pid[3]), "englishUnits", LeoEngine.text(pid[4]),
				"displayFormat", LeoEngine.entity(PIDMapEntry.DisplayFormat.class, "precision", Integer.parseInt(pid[7])));
	}

	protected <T> T call(String method, ClassParameter<?>... parameters)
	{
		return ReflectionHelpers.callInstanceMethod(VehicleCommTask.class, task, method, parameters);
	}
}
