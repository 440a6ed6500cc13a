package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.database.svdb.SVDBQueryPIDValues;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDValue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native methods of SVDBQueryPIDValues in the maker's libLeoInterface (a vehicle database and
 * diagnostic protocol engine, not to be had): converts a PID's data by LeoEngine's PID table (pids.txt) into its
 * metric value, and that into its English value.
 */
@Implements(SVDBQueryPIDValues.class)
public class ShadowSVDBQueryPIDValues
{
	private String[] pid;
	private byte[] data;

	@Implementation
	protected void nativeOpen(PIDData pidData) throws LeoException
	{
		pid = LeoEngine.pid(ReflectionHelpers.<Integer>getField(pidData, "svdbKey"));
		data = ReflectionHelpers.getField(pidData, "data");
	}

	@Implementation
	protected void nativeLoad(PIDValue englishValue, PIDValue metricValue) throws LeoException
	{
		if (pid == null)
			throw new LeoException(LeoStatus.INVALID_REQUEST);

		long raw = 0;
		for (byte b : data)
			raw = raw << 8 | (b & 0xFF);
		double metric = raw * Double.parseDouble(pid[5]) + Double.parseDouble(pid[6]);
		set(metricValue, metric);
		set(englishValue, toEnglish(metric, pid[3]));
	}

	@Implementation
	protected void nativeClose()
	{
		pid = null;
		data = null;
	}

	private static double toEnglish(double metric, String units)
	{
		switch (units)
		{
			case "°C":
				return metric * 9 / 5 + 32;
			case "km/h":
				return metric / 1.609344;
			case "kPa":
				return metric * 0.1450377;
			default:
				return metric;
		}
	}

	private void set(PIDValue value, double number)
	{
		ReflectionHelpers.setField(value, "value", (float) number);
		ReflectionHelpers.setField(value, "string", LeoEngine.text(String.format("%." + pid[7] + "f", number)));
	}
}
