package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.leolibrary.entities.GlobalAddressListEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the native methods of GlobalAddressList in the maker's libLeoInterface (a vehicle database and
 * diagnostic protocol engine, not to be had): the modules that the last discovery of global addresses found, and
 * the choice of the one whose PIDs are validated next.
 */
@Implements(GlobalAddressList.class)
public class ShadowGlobalAddressList
{
	@Implementation
	protected void nativeLoad(List<GlobalAddressListEntry> list)
	{
		for (String[] address : LeoEngine.globalAddresses)
		{
			list.add(LeoEngine.entity(GlobalAddressListEntry.class, "addressString",
					LeoEngine.text(address[0] + " (" + address[1] + ")")));
		}
	}

	@Implementation
	protected void nativeSelect(int index) throws LeoException
	{
		if (index < 0 || index >= LeoEngine.globalAddresses.size())
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		LeoEngine.selectedAddress = LeoEngine.globalAddresses.get(index)[1];
	}
}
