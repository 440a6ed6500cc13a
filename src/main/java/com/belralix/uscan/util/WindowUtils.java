package com.belralix.uscan.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

	/**
	 * Hides the title and status bars. Call before the content view is set.
	 */
	public static void requestFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
