package com.belralix.leolibrary.common;

import com.belralix.leolibrary.utils.BitMaskingUtils;

import java.io.Serializable;
import java.util.Arrays;

///<summary>One PID of a <code>LeoPIDMap</code>: its number and the data the vehicle reported for it. Filled by the Leo system.</summary>

public class LeoPIDMapData implements Serializable
{
	private static final long serialVersionUID = 1843506247390771124L;

	private int		pid  = 0;
	private byte[]	data = new byte[ 0 ];

	public boolean isEqualToPIDData( LeoPIDMapData rhs )
	{
		return rhs != null && pid == rhs.pid && Arrays.equals( data, rhs.data );
	}

	public String toString( )
	{
		return String.format( "%02X:%s", pid, BitMaskingUtils.toHexString( data, true ) );
	}
}
