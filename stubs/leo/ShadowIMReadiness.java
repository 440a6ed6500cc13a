package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.database.dvdb.LeoMonitorStatus;
import com.belralix.leolibrary.entities.IMMonitorData;
import com.belralix.leolibrary.entities.IMMonitorDataset;
import com.belralix.leolibrary.entities.IMReadiness;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Stand-in for the native method of IMReadiness in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): the MIL and the I/M monitors that the last Quick Check read. A lit MIL fails an
 * emissions test, and a monitor not ready leaves it incomplete.
 */
@Implements(IMReadiness.class)
public class ShadowIMReadiness
{
	@RealObject
	private IMReadiness readiness;

	@Implementation
	protected void nativeLoad(List<IMMonitorDataset> monitorDatasets) throws LeoException
	{
		if (LeoEngine.monitors == null)
			throw new LeoException(LeoStatus.NO_DATA);

		IMReadiness.EmissionsStatus emissions = LeoEngine.milOn ? IMReadiness.EmissionsStatus.FAIL : IMReadiness.EmissionsStatus.READY;
		IMMonitorDataset dataset = LeoEngine.entity(IMMonitorDataset.class);
		for (String[] monitor : LeoEngine.monitors)
		{
			LeoMonitorStatus status = LeoMonitorStatus.valueOf(monitor[1]);
			if (status == LeoMonitorStatus.NOT_READY && emissions == IMReadiness.EmissionsStatus.READY)
				emissions = IMReadiness.EmissionsStatus.INCOMPLETE;
			dataset.getData().add(LeoEngine.entity(IMMonitorData.class, "name", LeoEngine.text(monitor[0]), "status", status));
		}
		monitorDatasets.add(dataset);
		ReflectionHelpers.setField(readiness, "milState", LeoEngine.milOn);
		ReflectionHelpers.setField(readiness, "emissionsStatus", emissions);
	}
}
