package leo;

import com.belralix.leolibrary.LeoInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native methods of LeoInterface in the maker's libLeoInterface (a vehicle database and
 * diagnostic protocol engine, not to be had): starts and stops LeoEngine. The engine has English strings only.
 */
@Implements(LeoInterface.class)
public class ShadowLeoInterface
{
	/** No library to load. */
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected void nativeInit(int language)
	{
		LeoEngine.reset();
	}

	@Implementation
	protected void nativeCleanup()
	{
		LeoEngine.reset();
	}
}
