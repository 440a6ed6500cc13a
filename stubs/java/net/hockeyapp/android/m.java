package net.hockeyapp.android;

import android.app.Activity;

/**
 * Stand-in for HockeyApp's update manager (shortened name): registering for update checks does
 * nothing here.
 */
public class m {

	public static void a(Activity activity, String appIdentifier) {
	}
}
