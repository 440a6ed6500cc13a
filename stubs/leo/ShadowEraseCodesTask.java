package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.vcicomm.EraseCodesTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of EraseCodesTask in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): erases the codes of the module selected for erasing; the vehicle may answer that its VSA light needs calibrating (CHECK_VSA_LIGHT).
 */
@Implements(EraseCodesTask.class)
public class ShadowEraseCodesTask extends VehicleTaskShadow
{
	@Implementation
	protected void nativeExec() throws LeoException
	{
		if (LeoEngine.eraseModule == null)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		progress("Erasing codes of " + LeoEngine.eraseModule);
		request("ERASE " + LeoEngine.eraseModule);
	}

	@Implementation
	protected void nativeCancel()
	{
		cancelled = true;
	}
}
