package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;

import java.util.ArrayList;
import java.util.List;

///<summary>The I/M readiness of the vehicle as the last Quick Check read it.</summary>

public class IMReadiness
{
	///<summary>Whether the vehicle is ready for an emissions test.</summary>
	public enum EmissionsStatus
	{
		READY,
		INCOMPLETE,
		FAIL
	}

	private List<IMMonitorDataset>	monitorDatasets	= new ArrayList<IMMonitorDataset>( );
	private boolean					milState		= false;
	private EmissionsStatus			emissionsStatus	= EmissionsStatus.INCOMPLETE;

	///<exception cref="LeoException">If the readiness cannot be had.</exception>
	public void load( ) throws LeoException
	{
		monitorDatasets.clear( );
		nativeLoad( monitorDatasets );
	}

	public List<IMMonitorDataset> getMonitorDatasets( )	{ return monitorDatasets; }

	///<summary>True when the malfunction indicator lamp is on.</summary>
	public boolean getMILState( )					{ return milState; }

	public EmissionsStatus getEmissionsStatus( )	{ return emissionsStatus; }

	private native void nativeLoad( List<IMMonitorDataset> monitorDatasets ) throws LeoException;
}
