package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.VehicleProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native methods of VehicleProfile in the maker's libLeoInterface (a vehicle database and
 * diagnostic protocol engine, not to be had): a profile is the vehicle LeoEngine resolved, as a list of its id,
 * year, make, model, engine and additional answers.
 */
@Implements(VehicleProfile.class)
public class ShadowVehicleProfile
{
	@Implementation
	protected void nativeLoad(List<String> profile) throws LeoException
	{
		if (LeoEngine.profile.isEmpty())
			throw new LeoException(LeoStatus.NO_DATA);
		profile.clear();
		profile.addAll(LeoEngine.profile);
	}

	@Implementation
	protected void nativeCommit(List<String> profile) throws LeoException
	{
		if (profile.isEmpty())
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		LeoEngine.profile.clear();
		LeoEngine.profile.addAll(profile);
	}

	/** Takes the vehicle's row of the vehicle table again; a generic OBDII profile (id 0) stays as it is. */
	@Implementation
	protected void nativeUpdate(List<String> profile) throws LeoException
	{
		if (profile.isEmpty() || profile.get(0).equals("0"))
			return;
		for (String[] vehicle : LeoEngine.VEHICLES)
		{
			if (vehicle[0].equals(profile.get(0)))
			{
				profile.subList(0, 5).clear();
				profile.addAll(0, Arrays.asList(vehicle).subList(0, 5));
				return;
			}
		}
		throw new LeoException(LeoStatus.NOT_FOUND);
	}
}
