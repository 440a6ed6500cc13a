package com.belralix.uscan.control.manager;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages as toasts, on behalf of parts of the app that have no screen of their own.
 */
public class ToastManager {
	private static ToastManager singleton = null;
	private Context mContext;

	public ToastManager(Context context) {
		mContext = context;
	}

	public static synchronized ToastManager getManager(Context context) {
		if (singleton == null) {
			singleton = new ToastManager(context.getApplicationContext());
		}
		return singleton;
	}

	public void displayTextToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
