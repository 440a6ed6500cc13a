package com.belralix.uscan.control.manager;

import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;

/**
 * Told of each step of an activity-log process. The flag of onProcessFinished is true when the
 * process was cancelled.
 */
public interface ActivityLogManagerDelegate {
	void onPreLogEntryStart();

	void onLogEntryStartFailed();

	void onPreLogEntryEnd(ActivityLogEntry.LogEntryResultState logEntryResultState, Vehicle vehicle);

	void onProcessStarted(ActivityLogEntryProcess process);

	void onProcessFinished(ActivityLogEntryProcess process, boolean wasCancelled);
}
