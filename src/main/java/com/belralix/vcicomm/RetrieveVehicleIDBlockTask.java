package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Vehicle ID: reads the vehicle ID data block of the connected vehicle, with the permanent id the VCI keeps for it.
 */
public class RetrieveVehicleIDBlockTask extends NativeLeoTask
{
	public RetrieveVehicleIDBlockTask(Context applicationContext, UScanDevice device) throws LeoException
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
		return "RetrieveVehicleIDBlockTask";
	}
}
