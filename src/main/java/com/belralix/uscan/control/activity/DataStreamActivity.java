/*
 * Base for data stream screens: on creation it requests full screen and gets a DataStreamManager.
 * Subclasses end the screen through one of two prompts. Each prompt closes any progress dialog,
 * shows a single-button alert, and finishes the activity when the alert is dismissed.
 */
package com.belralix.uscan.control.activity;

import android.os.Bundle;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.manager.connection.DataStreamManager;
import com.belralix.uscan.util.WindowUtils;

/**
 * Data Stream Monitor Base Activity
 * Base class for activities that create
 * the Data Stream Monitor screen
 *
 */
public class DataStreamActivity extends UScanActivityBase
{
	protected DataStreamManager streamManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!isFinishing())
		{
			WindowUtils.requestFullScreen(this);

			streamManager = DataStreamManager.getManager(this);
		}
	}

	protected void finishWithErrorPrompt()
	{
		// The progress dialog is closed first so that it does not stay open behind the alert.
		if (isProgressDialogOpen)
		{
			closeProgressDialog();
		}

		showSingleButtonDialog(
				R.string.SID_MSG_VEHICLE_WAS_MOVING,
			    getResources().getString(R.string.SID_TITLE_CONNECT_ADAPTER),
				new DataStreamFailurePromptListener());
	}

	protected void finishWithClosedPrompt()
	{
		if (isProgressDialogOpen)
		{
			closeProgressDialog();
		}

		// Passes no title, unlike the error prompt, which sets one.
		showSingleButtonDialog(R.string.SID_MSG_DATA_STREAM_CLOSED,
			null, new DataStreamFailurePromptListener());
	}

	private class DataStreamFailurePromptListener implements
			UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener
	{
		@Override
		public void singleButtonDialogDismissed(
				UScanSingleButtonAlertDialogFragment fragmentInstance)
		{
			// Both prompts use this listener, so the activity finishes once either alert is
			// dismissed.
			finish();
		}
	}
}
