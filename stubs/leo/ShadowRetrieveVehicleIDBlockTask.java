package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.RetrieveVehicleIDBlockTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of RetrieveVehicleIDBlockTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): reads the vehicle ID data block, with the permanent id that the VCI keeps for the vehicle.
 */
@Implements(RetrieveVehicleIDBlockTask.class)
public class ShadowRetrieveVehicleIDBlockTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		int permanentId = Integer.parseInt(request("ID"));
		LeoEngine.idBlock = readIdBlock(permanentId);
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
