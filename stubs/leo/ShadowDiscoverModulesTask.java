package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.vcicomm.DiscoverModulesTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the natives of DiscoverModulesTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): asks the vehicle for its modules.
 */
@Implements(DiscoverModulesTask.class)
public class ShadowDiscoverModulesTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		progress("Discovering modules");
		List<LeoVehicleModule> found = new ArrayList<>();
		for (String module : pairs(request("MODULES"), ",").keySet())
			found.add(LeoVehicleModule.valueOf(module));
		LeoEngine.modules.clear();
		LeoEngine.modules.addAll(found);
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
