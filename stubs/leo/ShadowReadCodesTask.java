package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.vcicomm.ReadCodesTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the natives of ReadCodesTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): reads the codes, with their freeze frames, of the module selected for reading.
 */
@Implements(ReadCodesTask.class)
public class ShadowReadCodesTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		LeoVehicleModule module = LeoEngine.readModule;
		if (module == null)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		String address = pairs(request("MODULES"), ",").get(module.name());
		List<DTCData> codes = readCodes(module, address != null ? address : "0");
		LeoEngine.codes.clear();
		LeoEngine.codes.addAll(codes);
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
