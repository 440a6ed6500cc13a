package leo;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.DTCLookupModuleList;
import com.belralix.leolibrary.entities.ModuleListEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native methods of DTCLookupModuleList in the maker's libLeoInterface (a vehicle database and
 * diagnostic protocol engine, not to be had): the modules LeoEngine has code definitions for, and the choice of
 * the module that codes are looked up in.
 */
@Implements(DTCLookupModuleList.class)
public class ShadowDTCLookupModuleList
{
	@Implementation
	protected void nativeLoad(List<ModuleListEntry> moduleList)
	{
		List<String> modules = new ArrayList<>();
		for (String[] dtc : LeoEngine.DTCS)
		{
			if (!modules.contains(dtc[1]))
			{
				modules.add(dtc[1]);
				moduleList.add(LeoEngine.entity(ModuleListEntry.class, "module",
						LeoEngine.entity(ModuleListEntry.Module.class, "module", LeoVehicleModule.valueOf(dtc[1]))));
			}
		}
	}

	@Implementation
	protected void nativeSelect(LeoVehicleModule module)
	{
		LeoEngine.lookupModule = module;
	}
}
