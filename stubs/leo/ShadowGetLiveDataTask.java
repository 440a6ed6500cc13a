package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.vcicomm.GetLiveDataTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Stand-in for the natives of GetLiveDataTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): until cancelled, reads from the vehicle the PIDs of the task's map in its poll
 * range, which it reads anew each round, and hands each value or failure to the task.
 */
@Implements(GetLiveDataTask.class)
public class ShadowGetLiveDataTask extends VehicleTaskShadow
{
	private static final long ROUND_PAUSE_MILLISECONDS = 100;

	@Implementation
	protected void nativeExec() throws LeoException
	{
		progress("Reading live data");
		while (!cancelled)
		{
			List<PIDMapEntry> entries = ReflectionHelpers.<PIDMap>getField(task, "pidMap").getPIDMap();
			int end = ReflectionHelpers.<Integer>getField(task, "mapPollRangeEnd");
			for (int i = ReflectionHelpers.<Integer>getField(task, "mapPollRangeStart"); i <= end && i < entries.size() && !cancelled; i++)
			{
				PIDMapEntry entry = entries.get(i);
				try
				{
					String value = request(String.format("VALUE %X %d", entry.getModuleID(), entry.getSVDBKey()));
					ReflectionHelpers.callInstanceMethod(GetLiveDataTask.class, task, "_liveDataUpdate",
							ClassParameter.from(PIDMapEntry.class, entry),
							ClassParameter.from(PIDData.class, LeoEngine.pidData(entry.getSVDBKey(), hex(value))));
				}
				catch (LeoException e)
				{
					if (!cancelled)
						ReflectionHelpers.callInstanceMethod(GetLiveDataTask.class, task, "_liveDataError",
								ClassParameter.from(PIDMapEntry.class, entry));
				}
			}
			call("taskWait", ClassParameter.from(long.class, ROUND_PAUSE_MILLISECONDS));
		}
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
