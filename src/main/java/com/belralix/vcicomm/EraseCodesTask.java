/*
 * Performs the erase in native code by way of the NativeLeoTask hooks, with nativeExec behind
 * executeNativeMethod and nativeCancel behind executeNativeCancel.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Erases the codes of the module selected through EraseDTCsModuleList.
 */
public class EraseCodesTask extends NativeLeoTask
{
	public EraseCodesTask(Context applicationContext, UScanDevice device) throws LeoException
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
	 * These are native and implemented outside Java; a LeoException from either one is thrown on
	 * by the overriding hook.
	 */
	protected native void nativeCancel() throws LeoException;
	protected native void nativeExec() throws LeoException;

	@Override
	protected String getDebugTag()
	{
		// The tag is a literal, so renaming the class does not change it.
		return "EraseCodesTask";
	}
}
