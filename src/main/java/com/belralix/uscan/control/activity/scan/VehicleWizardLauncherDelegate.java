package com.belralix.uscan.control.activity.scan;

/**
 * Notified by VehicleWizardLauncher once it has started the add-vehicle wizard.
 */
public interface VehicleWizardLauncherDelegate
{
	void wizardLaunched();
}
