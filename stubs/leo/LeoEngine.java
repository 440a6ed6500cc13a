package leo;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.dvdb.LeoStandardDTC;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.leolibrary.localization.LeoString;

import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's native libLeoInterface (a vehicle database and diagnostic protocol engine, not to be
 * had): the engine's state and data, shared by the shadows of the library's native methods in this package.
 * There is one engine a process, as there is one library. Its data are the tables beside it: vehicles.txt (the
 * vehicle database), makers.txt (VIN maker codes), dtcs.txt (code definitions), pids.txt (PIDs) and fixes.txt
 * (Code Connect fixes).
 */
public final class LeoEngine
{
	static final List<String[]> VEHICLES = table("vehicles.txt");
	static final List<String[]> MAKERS = table("makers.txt");
	static final List<String[]> DTCS = table("dtcs.txt");
	static final List<String[]> PIDS = table("pids.txt");
	static final List<String[]> FIXES = table("fixes.txt");

	/** The choices of the running vehicle selection query, from the year on. */
	static final List<String> selection = new ArrayList<>();
	/** The VIN the running query decodes, null in a manual query. */
	static String vin;
	/** The profile of the vehicle resolved last: id, year, make, model, engine and the additional answers. */
	static final List<String> profile = new ArrayList<>();
	/** The module that codes are looked up in. */
	static LeoVehicleModule lookupModule = LeoVehicleModule.GLOBAL;

	// The vehicle side: what the vehicle tasks last read from the vehicle through the VCI (see VehicleTaskShadow).
	/** The modules of the vehicle that module discovery found, and those selected for the next read and erase. */
	static final List<LeoVehicleModule> modules = new ArrayList<>();
	static LeoVehicleModule readModule;
	static LeoVehicleModule eraseModule;
	/** The codes that the last read of codes or Quick Check found. */
	static final List<DTCData> codes = new ArrayList<>();
	/** The MIL and the I/M monitors (name, LeoMonitorStatus) that the last Quick Check read; null before one. */
	static boolean milOn;
	static List<String[]> monitors;
	/** The global addresses (module, hex address) that the last discovery found, and the one selected. */
	static final List<String[]> globalAddresses = new ArrayList<>();
	static String selectedAddress;
	/** The PIDs of the selected address that the last validation found; null before one. */
	static List<PIDMapEntry> pidMap;
	/** The vehicle ID data block that the last auto ID or vehicle ID read, and the block committed last. */
	static VehicleIDDataBlock idBlock;
	static VehicleIDDataBlock committedIdBlock;

	private LeoEngine()
	{
	}

	static void reset()
	{
		selection.clear();
		vin = null;
		profile.clear();
		lookupModule = LeoVehicleModule.GLOBAL;
		modules.clear();
		readModule = eraseModule = null;
		codes.clear();
		milOn = false;
		monitors = null;
		globalAddresses.clear();
		selectedAddress = null;
		pidMap = null;
		idBlock = committedIdBlock = null;
	}

	/** The data a vehicle reports for a PID, as the engine's vehicle side hands it on. */
	public static PIDData pidData(int svdbKey, byte... data)
	{
		return entity(PIDData.class, "svdbKey", svdbKey, "data", data);
	}

	/** A new object of the library with the given private fields set, as the native side fills them. */
	static <T> T entity(Class<T> type, Object... fields)
	{
		T object = ReflectionHelpers.callConstructor(type);
		for (int i = 0; i < fields.length; i += 2)
			ReflectionHelpers.setField(object, (String) fields[i], fields[i + 1]);
		return object;
	}

	static LeoString text(String text)
	{
		return entity(LeoString.class, "text", text);
	}

	static String maker(String vin)
	{
		for (String[] maker : MAKERS)
		{
			if (vin.startsWith(maker[0]))
				return maker[1];
		}
		return null;
	}

	static String[] pid(int svdbKey) throws LeoException
	{
		for (String[] pid : PIDS)
		{
			if (Integer.parseInt(pid[0]) == svdbKey)
				return pid;
		}
		throw new LeoException(LeoStatus.NOT_FOUND);
	}

	/** A code of dtcs.txt as the vehicle database defines it, displayed in the J2012 format. */
	static DTCData dtcData(String[] dtc) throws LeoException
	{
		// J2012: the letter P, C, B or U in bits 15-14, then the four hex digits in the bits below.
		int code = "PCBU".indexOf(dtc[0].charAt(0)) << 14 | Integer.parseInt(dtc[0].substring(1), 16);
		LeoVehicleModule module = LeoVehicleModule.valueOf(dtc[1]);
		LeoDTCLicenseCategory category = LeoVehicleModule.doesModuleRequireABSLicensing(module) ? LeoDTCLicenseCategory.ABS
				: LeoVehicleModule.doesModuleRequireSRSLicensing(module) ? LeoDTCLicenseCategory.SRS
				: LeoVehicleModule.doesModuleRequirePowertrainLicensing(module) ? LeoDTCLicenseCategory.POWERTRAIN
				: LeoDTCLicenseCategory.NA;
		return entity(DTCData.class,
				"primaryCode", new LeoStandardDTC(code, LeoDTCDisplayFormat.J2012),
				"definition", text(dtc[2]),
				// The SAE defines the codes whose second character is 0 for every maker.
				"generic", dtc[0].charAt(1) == '0',
				"module", module,
				"licenseCategory", category);
	}

	private static List<String[]> table(String name)
	{
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				LeoEngine.class.getResourceAsStream("/leo/" + name), StandardCharsets.UTF_8)))
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				if (!line.isEmpty() && !line.startsWith("#"))
					rows.add(line.split("\\|", -1));
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Leo engine table " + name, e);
		}
		return rows;
	}
}
