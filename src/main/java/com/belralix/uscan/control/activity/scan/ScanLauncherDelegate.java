package com.belralix.uscan.control.activity.scan;

/**
 * Notified by ScanLauncher once it has started a scan.
 */
public interface ScanLauncherDelegate
{
	void scanLaunched();
}
