package leo;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.entities.IdentifixFixLevel;
import com.belralix.leolibrary.entities.IdentifixFixString;
import com.belralix.leolibrary.entities.IdentifixFixes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the native method of IdentifixFixes in the maker's libLeoInterface (a vehicle database and diagnostic
 * protocol engine, not to be had): the Code Connect fixes of a code from LeoEngine's table (fixes.txt), one level a
 * level indicator, in the table's order.
 */
@Implements(IdentifixFixes.class)
public class ShadowIdentifixFixes
{
	@Implementation
	protected void nativeLoad(LeoDTC code, List<IdentifixFixLevel> fixLevels) throws LeoException
	{
		String name = code.getDisplayString();
		for (String[] fix : LeoEngine.FIXES)
		{
			if (!fix[0].equals(name))
				continue;
			IdentifixFixLevel.LevelIndicator indicator = IdentifixFixLevel.LevelIndicator.valueOf(fix[1]);
			IdentifixFixLevel level = null;
			for (IdentifixFixLevel held : fixLevels)
			{
				if (held.getLevelIndicator() == indicator)
					level = held;
			}
			if (level == null)
			{
				String levelName = indicator == IdentifixFixLevel.LevelIndicator.TOP ? "Top Fix"
						: indicator == IdentifixFixLevel.LevelIndicator.FREQUENT ? "Frequent Fixes" : "Other Fixes";
				level = LeoEngine.entity(IdentifixFixLevel.class, "levelIndicator", indicator, "levelName", LeoEngine.text(levelName));
				fixLevels.add(level);
			}
			level.getFixStrings().add(LeoEngine.entity(IdentifixFixString.class,
					"action", LeoEngine.text(fix[2]), "element", LeoEngine.text(fix[3])));
		}
	}
}
