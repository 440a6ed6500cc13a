package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native methods of VehicleIDDataBlock in the maker's libLeoInterface (a vehicle database and
 * diagnostic protocol engine, not to be had): the block that the last auto ID or vehicle ID read, and the
 * committing of a block whose permanent id SetPermanentVehicleIDTask then writes to the VCI.
 */
@Implements(VehicleIDDataBlock.class)
public class ShadowVehicleIDDataBlock
{
	@RealObject
	private VehicleIDDataBlock block;

	@Implementation
	protected void nativeLoad() throws LeoException
	{
		if (LeoEngine.idBlock == null)
			throw new LeoException(LeoStatus.NO_DATA);
		for (String field : new String[] { "vin", "permanentVehicleID", "moduleCount", "moduleData", "vehicleProtocol" })
			ReflectionHelpers.setField(block, field, ReflectionHelpers.getField(LeoEngine.idBlock, field));
	}

	@Implementation
	protected void nativeCommit() throws LeoException
	{
		if (block.isVINEmpty())
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		LeoEngine.committedIdBlock = block;
	}
}
