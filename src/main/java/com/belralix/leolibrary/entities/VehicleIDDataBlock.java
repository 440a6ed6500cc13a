package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoPIDMap;

import java.io.Serializable;

///<summary>What identifies a vehicle to the VCI: its VIN, the ids the VCI keeps for it, and the data its modules
/// answered to the vehicle ID. The data are compared to tell whether two blocks come from the same vehicle.</summary>

public class VehicleIDDataBlock implements Serializable
{
	private static final long serialVersionUID = 8206342180545563716L;

	private String				vin					= null;
	private int					permanentVehicleID	= -1;
	private int					garageID			= -1;
	private boolean				linkedToVehicle		= false;
	private int					moduleCount			= 0;
	private VehicleIDModuleData	moduleData			= new VehicleIDModuleData( );
	private LeoPIDMap			o2MonitorMap		= new LeoPIDMap( );
	private int					vehicleProtocol		= 0;

	///<summary>Load the block that the last vehicle ID read.</summary>
	///<exception cref="LeoException">If no block can be had.</exception>
	public void load( ) throws LeoException
	{
		nativeLoad( );
	}

	///<summary>Hand the garage and permanent ids of this block to the Leo system, to be written to the VCI.</summary>
	///<exception cref="LeoException">If the ids cannot be taken.</exception>
	public void commit( ) throws LeoException
	{
		nativeCommit( );
	}

	public String getVIN( )							{ return vin; }

	public void setVIN( String vin )				{ this.vin = vin; }

	public boolean isVINEmpty( )
	{
		return vin == null || vin.length( ) == 0;
	}

	///<summary>True when the VCI has given the vehicle a permanent id; -1 (and 0) mean none.</summary>
	public boolean isPermanentIDValid( )
	{
		return permanentVehicleID > 0;
	}

	public int getPermanentVehicleID( )				{ return permanentVehicleID; }

	public void setPermanentVehicleID( int id )		{ permanentVehicleID = id; }

	public void setGarageID( int id )				{ garageID = id; }

	public boolean isLinkedToVehicle( )				{ return linkedToVehicle; }

	public void setLinkedToVehicle( boolean linked )	{ linkedToVehicle = linked; }

	public int getModuleCount( )					{ return moduleCount; }

	public void setModuleCount( int count )			{ moduleCount = count; }

	public VehicleIDModuleData getModuleData( )		{ return moduleData; }

	public void setModuleData( VehicleIDModuleData data )	{ moduleData = data; }

	public LeoPIDMap getO2MonitorMap( )				{ return o2MonitorMap; }

	public void setO2MonitorMap( LeoPIDMap map )	{ o2MonitorMap = map; }

	public int getVehicleProtocol( )				{ return vehicleProtocol; }

	public void setVehicleProtocol( int protocol )	{ vehicleProtocol = protocol; }

	public boolean isEqualToDataBlockByVIN( VehicleIDDataBlock rhs )
	{
		return rhs != null && !isVINEmpty( ) && vin.equalsIgnoreCase( rhs.vin );
	}

	public boolean isEqualToDataBlockByPermanentID( VehicleIDDataBlock rhs )
	{
		return rhs != null && isPermanentIDValid( ) && permanentVehicleID == rhs.permanentVehicleID;
	}

	///<summary>True when the modules, their data, the O2 monitor map and the protocol are all the same.</summary>
	public boolean isEqualToDataBlockByData( VehicleIDDataBlock rhs )
	{
		return rhs != null
				&& moduleCount == rhs.moduleCount
				&& vehicleProtocol == rhs.vehicleProtocol
				&& moduleData.isEqualToModuleData( rhs.moduleData )
				&& o2MonitorMap.isEqualToPIDMap( rhs.o2MonitorMap );
	}

	public String toString( )
	{
		return "VIN " + vin + ", permanent id " + permanentVehicleID + ", garage id " + garageID
				+ ", protocol " + vehicleProtocol + ", modules " + moduleCount + ":" + moduleData
				+ ", O2 monitors:" + o2MonitorMap;
	}

	private native void nativeLoad( ) throws LeoException;
	private native void nativeCommit( ) throws LeoException;
}
