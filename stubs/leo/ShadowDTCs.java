package leo;

import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the native method of DTCs in the maker's libLeoInterface (a vehicle database and diagnostic protocol
 * engine, not to be had): the codes that the last read of codes or Quick Check found.
 */
@Implements(DTCs.class)
public class ShadowDTCs
{
	@Implementation
	protected void nativeLoad(List<DTCData> dtcs)
	{
		dtcs.addAll(LeoEngine.codes);
	}
}
