/*
 * Runs a quick vehicle check through the native exec and cancel entry points, and can run a timed
 * simulation instead. doInBackground takes the native path whenever the first connection is
 * present or faking is off. Only with faking on and no usable connection does it build a result
 * from progress messages and pauses. The simulation checks isCancelled after every pause, so a
 * cancel takes effect within one pause.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.utils.Utils;
import com.belralix.vcicomm.entities.UScanDevice;

public class QuickCheckTask extends NativeLeoTask
{
	@Override
	protected void executeNativeCancel() throws LeoException
	{
		nativeCancel();
	}

	@Override
	protected void executeNativeMethod() throws LeoException
	{
		nativeExec();
	}

	protected native void nativeCancel() throws LeoException;
	protected native void nativeExec() throws LeoException;

	@Override
	protected String getDebugTag()
	{
		return "QuickCheckTask";
	}

	private boolean fakeResults = false;
	public static final int fakeSuccessResult= 100;

	public QuickCheckTask(Context applicationContext, UScanDevice deviceToCheck) throws LeoException
	{
		super(applicationContext, deviceToCheck);
	}

	@Override
	protected VehicleCommTaskResult doInBackground(VCIConnection... connections)
	{
		// A non-null first connection is enough to take the real path, even when faking is
		// enabled.
		if ((connections != null && connections.length != 0 && connections[0] != null) || !fakeResults)
			return super.doInBackground(connections);
		else
			return generateFakeResult();
	}

	public void setFake(boolean shouldFake)
	{
		fakeResults = shouldFake;
	}

	/**
	 * Simulates a vehicle check with progress messages and delays.
	 */
	private VehicleCommTaskResult generateFakeResult()
	{
		// Result code 2 comes back after all twelve pauses: one before, ten module steps and one
		// after. Code 1 comes back as soon as a cancel is seen.
		VehicleCommTaskResult result = new VehicleCommTaskResult(2);

		int numFakeSteps = 10;

		_progress("Initiating vehicle communications");
		Utils.chill(3500);
		if (isCancelled())
			return new VehicleCommTaskResult(1);

		for(int i = 0; i < numFakeSteps;i++)
		{
			_progress("Communicating with module " + (i + 1));
			Utils.chill(3500);
			if (isCancelled())
				return new VehicleCommTaskResult(1);
		}

		_progress("Finializing vehicle communications");
		Utils.chill(3500);
		if (isCancelled())
			return new VehicleCommTaskResult(1);

		return result;
	}
}
