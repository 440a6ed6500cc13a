package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.utils.BitMaskingUtils;

import java.io.Serializable;
import java.util.Arrays;

///<summary>What a module of the vehicle answered to the vehicle ID: its address and its data. Filled by the Leo system.</summary>

public class VehicleIDModuleDataEntry implements Serializable
{
	private static final long serialVersionUID = 2716294410975520376L;

	private int		moduleAddress	= 0;
	private byte[]	data			= new byte[ 0 ];

	public boolean isEqualToModuleDataEntry( VehicleIDModuleDataEntry rhs )
	{
		return rhs != null && moduleAddress == rhs.moduleAddress && Arrays.equals( data, rhs.data );
	}

	public String toString( )
	{
		return String.format( "%X:%s", moduleAddress, BitMaskingUtils.toHexString( data, true ) );
	}
}
