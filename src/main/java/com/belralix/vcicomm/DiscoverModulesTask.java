package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Finds the modules of the connected vehicle that codes can be read from and erased in.
 */
public class DiscoverModulesTask extends NativeLeoTask
{
	public DiscoverModulesTask(Context applicationContext, UScanDevice device) throws LeoException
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

	protected native void nativeCancel() throws LeoException;
	protected native void nativeExec() throws LeoException;

	@Override
	protected String getDebugTag()
	{
		return "DiscoverModulesTask";
	}
}
