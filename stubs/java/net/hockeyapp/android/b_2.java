package net.hockeyapp.android;

import android.app.Activity;

/**
 * Stand-in for HockeyApp's crash manager (shortened name): registering for crash reports does
 * nothing here.
 */
public class b_2 {

	public static void a(Activity activity, String appIdentifier) {
	}
}
