/*
 * Android Application subclass whose onCreate only runs the inherited startup.
 */
package com.bosch.mobilescan;

import android.app.Application;

public class UScanApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
}
