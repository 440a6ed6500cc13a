/*
 * Holds the outcome that an activity-log entry ends with: a result state, a description, and a
 * drawable name and type. Each setResultTo method fills all four fields through setResult, so
 * nothing is left over from an earlier state. The one exception is the description, which the
 * error and not-complete states carry over.
 */
package com.belralix.uscan.control.manager.activitylog;

import com.belralix.uscan.model.ActivityLogEntry;

/**
 * What an integrator made of a finished scan: the state, text and icon its log entry ends with.
 * Until one of the setters runs, it stands for a failed run.
 */
public class IntegrationAsyncResult {

	private ActivityLogEntry.LogEntryResultState mResultState;
	/**
	 * Starts empty so that the error state set by the constructor has a description of "" rather
	 * than null.
	 */
	private String mDescription = "";
	private String mDrawableResourceName;
	private ActivityLogEntry.DrawableType mDrawableType;

	public IntegrationAsyncResult() {
		setResultToErrorState();
	}

	public void setResultToErrorState() {
		setResult(ActivityLogEntry.LogEntryResultState.Error, mDescription, "led_grey", ActivityLogEntry.DrawableType.Animation);
	}

	/**
	 * Keeps the current description, so a cancelled run keeps the integrator's text. For example,
	 * after setResultToPassedState("3 passed") this yields NotComplete, "3 passed" and led_grey.
	 */
	public void setResultToNotCompleteState() {
		setResult(ActivityLogEntry.LogEntryResultState.NotComplete, mDescription, "led_grey", ActivityLogEntry.DrawableType.Animation);
	}

	/**
	 * This is the only state whose drawable the caller names, and the only one shown as an Icon
	 * rather than an Animation.
	 */
	public void setResultToCompleteState(String description, String drawableResourceName) {
		setResult(ActivityLogEntry.LogEntryResultState.Complete, description, drawableResourceName, ActivityLogEntry.DrawableType.Icon);
	}

	public void setResultToPassedState(String description) {
		setResult(ActivityLogEntry.LogEntryResultState.Passed, description, "led_green", ActivityLogEntry.DrawableType.Animation);
	}

	public void setResultToIncompleteState(String description) {
		setResult(ActivityLogEntry.LogEntryResultState.Incomplete, description, "led_yellow", ActivityLogEntry.DrawableType.Animation);
	}

	public void setResultToFailedState(String description) {
		setResult(ActivityLogEntry.LogEntryResultState.Failed, description, "led_red", ActivityLogEntry.DrawableType.Animation);
	}

	private void setResult(ActivityLogEntry.LogEntryResultState state, String description, String drawableResourceName,
			ActivityLogEntry.DrawableType drawableType) {
		mResultState = state;
		mDescription = description;
		mDrawableResourceName = drawableResourceName;
		mDrawableType = drawableType;
	}

	public ActivityLogEntry.LogEntryResultState getResultState() {
		return mResultState;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getDrawableResourceName() {
		return mDrawableResourceName;
	}

	public ActivityLogEntry.DrawableType getDrawableType() {
		return mDrawableType;
	}
}
