package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.CalibrateVSATask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of CalibrateVSATask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): has the vehicle calibrate its vehicle stability assist, which puts the VSA light out.
 */
@Implements(CalibrateVSATask.class)
public class ShadowCalibrateVSATask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		progress("Calibrating the VSA");
		request("CALIBRATE VSA");
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
