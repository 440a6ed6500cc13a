/*
 * Runs the calibration in native code through the NativeLeoTask hooks: executeNativeMethod calls
 * nativeExec, executeNativeCancel calls nativeCancel, and getDebugTag names the task.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Calibrates the vehicle stability assist (VSA) system after its codes were erased.
 */
public class CalibrateVSATask extends NativeLeoTask
{
	public CalibrateVSATask(Context applicationContext, UScanDevice device) throws LeoException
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
	 * Both native methods are implemented outside Java, and any LeoException they throw passes
	 * through the hooks unchanged.
	 */
	protected native void nativeCancel() throws LeoException;
	protected native void nativeExec() throws LeoException;

	@Override
	protected String getDebugTag()
	{
		return "CalibrateVSATask";
	}
}
