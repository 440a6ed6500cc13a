package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for HockeyApp's update manager (shortened name): registering for update checks only notes it in the
 * log, as there is no HockeyApp server to ask.
 */
public class m {

	public static void a(Activity activity, String appIdentifier) {
		Log.i("HockeyApp", "update check for " + appIdentifier);
	}
}
