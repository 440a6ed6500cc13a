/*
 * Does the write in native code through the NativeLeoTask hooks, which forward to nativeExec and
 * nativeCancel.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Writes the ids of the last committed vehicle ID data block to the VCI.
 */
public class SetPermanentVehicleIDTask extends NativeLeoTask
{
	public SetPermanentVehicleIDTask(Context applicationContext, UScanDevice device) throws LeoException
	{
		super(applicationContext, device);
	}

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

	/**
	 * Both methods are implemented outside Java; each hook passes on any LeoException they throw.
	 */
	protected native void nativeCancel() throws LeoException;
	protected native void nativeExec() throws LeoException;

	@Override
	protected String getDebugTag()
	{
		// The tag is fixed text and is not derived from the class.
		return "SetPermanentVehicleIDTask";
	}
}
