package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Auto ID: builds the vehicle ID data block from what the connected vehicle reports, its VIN first.
 */
public class ConstructVehicleIDBlockTask extends NativeLeoTask
{
	public ConstructVehicleIDBlockTask(Context applicationContext, UScanDevice device) throws LeoException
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
		return "ConstructVehicleIDBlockTask";
	}
}
