package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCLookup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the native method of DTCLookup in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): finds a code in LeoEngine's definitions (dtcs.txt) for the module selected.
 */
@Implements(DTCLookup.class)
public class ShadowDTCLookup
{
	@Implementation
	protected void nativeLookup(String codeName, List<DTCData> dtcs) throws LeoException
	{
		for (String[] dtc : LeoEngine.DTCS)
		{
			if (dtc[0].equals(codeName)
					&& (dtc[1].equals(LeoVehicleModule.GLOBAL.name()) || dtc[1].equals(LeoEngine.lookupModule.name())))
				dtcs.add(LeoEngine.dtcData(dtc));
		}
	}
}
