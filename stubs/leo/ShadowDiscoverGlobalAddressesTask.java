package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.DiscoverGlobalAddressesTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the natives of DiscoverGlobalAddressesTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): asks the vehicle for the modules on its bus that live data can be read from.
 */
@Implements(DiscoverGlobalAddressesTask.class)
public class ShadowDiscoverGlobalAddressesTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		progress("Discovering modules");
		List<String[]> addresses = new ArrayList<>();
		for (Map.Entry<String, String> module : pairs(request("ADDRESSES"), ",").entrySet())
			addresses.add(new String[] { module.getKey(), module.getValue() });
		LeoEngine.globalAddresses.clear();
		LeoEngine.globalAddresses.addAll(addresses);
		LeoEngine.selectedAddress = null;
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
