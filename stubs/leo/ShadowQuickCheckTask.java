package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.vcicomm.QuickCheckTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the natives of QuickCheckTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): reads the MIL, the I/M monitors and the codes of every module of the vehicle.
 */
@Implements(QuickCheckTask.class)
public class ShadowQuickCheckTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		progress("Reading the MIL and the I/M monitors");
		boolean milOn = request("MIL").equals("ON");
		List<String[]> monitors = new ArrayList<>();
		for (Map.Entry<String, String> monitor : pairs(request("MONITORS"), ",").entrySet())
			monitors.add(new String[] { monitor.getKey(), monitor.getValue() });
		List<DTCData> codes = new ArrayList<>();
		for (Map.Entry<String, String> module : pairs(request("MODULES"), ",").entrySet())
			codes.addAll(readCodes(LeoVehicleModule.valueOf(module.getKey()), module.getValue()));
		LeoEngine.milOn = milOn;
		LeoEngine.monitors = monitors;
		LeoEngine.codes.clear();
		LeoEngine.codes.addAll(codes);
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
