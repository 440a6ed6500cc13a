package com.belralix.uscan.control.activity.scan;

/**
 * Notified by DataStreamLauncher once it has started the live data stream screen.
 */
public interface DataStreamLauncherDelegate
{
	void dataStreamLaunched();
}
