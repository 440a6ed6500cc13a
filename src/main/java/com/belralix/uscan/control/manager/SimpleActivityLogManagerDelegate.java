/*
 * Gives empty bodies for the ActivityLogManagerDelegate callbacks, so a subclass can override only
 * the log-entry or process events it needs and inherit no-op handling for the rest.
 */
package com.belralix.uscan.control.manager;

import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;

public class SimpleActivityLogManagerDelegate implements ActivityLogManagerDelegate {

	@Override
	public void onPreLogEntryStart() {}

	@Override
	public void onLogEntryStartFailed() {}

	@Override
	public void onPreLogEntryEnd(ActivityLogEntry.LogEntryResultState logEntryResultState,
                                 Vehicle vehicle) {}

	@Override
	public void onProcessStarted(ActivityLogEntryProcess oProcess) {}

	/**
	 * Ignores both arguments, even when wasCancelled is true; a subclass overrides this to react
	 * to cancelled processes.
	 */
	@Override
	public void onProcessFinished(ActivityLogEntryProcess oProcess,
            boolean wasCancelled) {}

}
