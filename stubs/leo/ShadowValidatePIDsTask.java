package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.vcicomm.ValidatePIDsTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the natives of ValidatePIDsTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): asks the selected global address which PIDs it supports, and maps those the vehicle database knows.
 */
@Implements(ValidatePIDsTask.class)
public class ShadowValidatePIDsTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		String address = LeoEngine.selectedAddress;
		if (address == null)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		progress("Validating PIDs");
		List<PIDMapEntry> pidMap = new ArrayList<>();
		for (String key : request("PIDS " + address).split(","))
		{
			if (!key.isEmpty())
				pidMap.add(pidMapEntry(Integer.parseInt(address, 16), Integer.parseInt(key)));
		}
		LeoEngine.pidMap = pidMap;
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
