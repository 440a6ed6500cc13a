package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.ConstructVehicleIDBlockTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of ConstructVehicleIDBlockTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): builds the vehicle ID data block from what the vehicle answers, with no permanent id.
 */
@Implements(ConstructVehicleIDBlockTask.class)
public class ShadowConstructVehicleIDBlockTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		LeoEngine.idBlock = readIdBlock(-1);
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
