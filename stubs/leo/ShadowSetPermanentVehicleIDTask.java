package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.vcicomm.SetPermanentVehicleIDTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of SetPermanentVehicleIDTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): has the VCI keep the permanent id of the block committed last for the connected vehicle.
 */
@Implements(SetPermanentVehicleIDTask.class)
public class ShadowSetPermanentVehicleIDTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		if (LeoEngine.committedIdBlock == null)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		progress("Saving the vehicle");
		request("SETID " + LeoEngine.committedIdBlock.getPermanentVehicleID());
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
