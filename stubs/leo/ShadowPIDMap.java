package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the native method of PIDMap in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): the PIDs that the last validation of PIDs found.
 */
@Implements(PIDMap.class)
public class ShadowPIDMap
{
	@Implementation
	protected void nativeLoad(List<PIDMapEntry> pidMap) throws LeoException
	{
		if (LeoEngine.pidMap == null)
			throw new LeoException(LeoStatus.NO_DATA);
		pidMap.addAll(LeoEngine.pidMap);
	}
}
