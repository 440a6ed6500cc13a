package leo;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.ReadDTCsModuleList;
import com.belralix.leolibrary.entities.ModuleListEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the native methods of ReadDTCsModuleList in the maker's libLeoInterface (a vehicle database and
 * diagnostic protocol engine, not to be had): the modules that the last module discovery found, and the choice of
 * the module whose codes are read next.
 */
@Implements(ReadDTCsModuleList.class)
public class ShadowReadDTCsModuleList
{
	@Implementation
	protected void nativeLoad(List<ModuleListEntry> moduleList)
	{
		for (LeoVehicleModule module : LeoEngine.modules)
		{
			moduleList.add(LeoEngine.entity(ModuleListEntry.class, "module",
					LeoEngine.entity(ModuleListEntry.Module.class, "module", module)));
		}
	}

	@Implementation
	protected void nativeSelect(LeoVehicleModule module)
	{
		LeoEngine.readModule = module;
	}
}
