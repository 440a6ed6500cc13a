package leo;

import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VehicleCommTask;
import com.belralix.vcicomm.VehicleCommTaskResult;
import com.belralix.vcicomm.VehicleCommTaskStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Stand-in for loading the maker's libLeoInterface (a vehicle database and diagnostic protocol engine, not to be
 * had) for the vehicle tasks: the library is there, as the shadows of the tasks' natives.
 */
@Implements(VehicleCommTask.class)
public class ShadowVehicleCommTask extends ShadowPausedAsyncTask<VCIConnection, VehicleCommTaskStatus, VehicleCommTaskResult>
{
	@Implementation
	protected static void __staticInitializer__()
	{
		VehicleCommTask.isLeoLibraryLoaded = true;
	}
}
