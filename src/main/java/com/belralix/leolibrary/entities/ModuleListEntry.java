package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoVehicleModule;

///<summary>An entry of a module list. Filled by the Leo system.</summary>

public class ModuleListEntry
{
	///<summary>A module of the vehicle.</summary>
	public static class Module
	{
		private LeoVehicleModule module = null;

		public LeoVehicleModule getModule( )	{ return module; }
	}

	private Module module = null;

	public Module getModule( )	{ return module; }
}
