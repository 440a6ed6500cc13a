/*
 * Lists the vehicle modules and has three static checks for which licence a module needs: ABS, SRS
 * for SRS0 to SRS4, or powertrain. GLOBAL, NA and ALL need none.
 */
package com.belralix.leolibrary.common;

///<summary>The modules of a vehicle that codes are read from, erased in and looked up in.</summary>

public enum LeoVehicleModule
{
	GLOBAL,
	ENGINE,
	ENGINE_TRANSMISSION,
	TRANSMISSION,
	TRANSFERCASE,
	HYBRID,
	SRS0,
	SRS1,
	SRS2,
	SRS3,
	SRS4,
	ABS,
	NA,
	ALL;

	public static boolean doesModuleRequireABSLicensing( LeoVehicleModule module )
	{
		return module == ABS;
	}

	public static boolean doesModuleRequireSRSLicensing( LeoVehicleModule module )
	{
		// A null module throws NullPointerException here, whereas the ABS check returns false for
		// null.
		switch ( module )
		{
			case SRS0:
			case SRS1:
			case SRS2:
			case SRS3:
			case SRS4:
				return true;
			default:
				return false;
		}
	}

	public static boolean doesModuleRequirePowertrainLicensing( LeoVehicleModule module )
	{
		switch ( module )
		{
			case ENGINE:
			case ENGINE_TRANSMISSION:
			case TRANSMISSION:
			case TRANSFERCASE:
			case HYBRID:
				return true;
			default:
				return false;
		}
	}
}
