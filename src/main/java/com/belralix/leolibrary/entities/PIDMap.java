package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;

import java.util.ArrayList;
import java.util.List;

///<summary>The PIDs that the selected module supports, as the last validation of PIDs found them.</summary>

public class PIDMap
{
	private List<PIDMapEntry> pidMap = new ArrayList<PIDMapEntry>( );

	///<exception cref="LeoException">If the PIDs cannot be had.</exception>
	public void load( ) throws LeoException
	{
		pidMap.clear( );
		nativeLoad( pidMap );
	}

	public List<PIDMapEntry> getPIDMap( )	{ return pidMap; }

	private native void nativeLoad( List<PIDMapEntry> pidMap ) throws LeoException;
}
