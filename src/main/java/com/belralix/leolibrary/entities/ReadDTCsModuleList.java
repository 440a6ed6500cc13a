package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;

import java.util.ArrayList;
import java.util.List;

///<summary>The modules of the vehicle that codes can be read from.</summary>

public class ReadDTCsModuleList
{
	private List<ModuleListEntry> moduleList = new ArrayList<ModuleListEntry>( );

	///<exception cref="LeoException">If the module list cannot be had.</exception>
	public ReadDTCsModuleList( ) throws LeoException
	{
		nativeLoad( moduleList );
	}

	public List<ModuleListEntry> getModuleList( )
	{
		return moduleList;
	}

	///<summary>Select the module for the next operation.</summary>
	///<exception cref="LeoException">If the module cannot be selected.</exception>
	public void select( LeoVehicleModule module ) throws LeoException
	{
		nativeSelect( module );
	}

	private native void nativeLoad( List<ModuleListEntry> moduleList ) throws LeoException;
	private native void nativeSelect( LeoVehicleModule module ) throws LeoException;
}
