package com.belralix.uscan.control.interfaces;

import android.content.Intent;

/**
 * A fragment that handles broadcast intents handed to it by its activity's receiver.
 */
public interface FragmentBroadcastListener {
	void processIntent(Intent intent);
	void processOutstandingIntent(Intent intent);
}
