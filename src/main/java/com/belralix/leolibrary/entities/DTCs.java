package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;

import java.util.ArrayList;
import java.util.List;

///<summary>A list of diagnostic trouble codes: those the last read of codes found, or those a lookup found.</summary>

public class DTCs
{
	private List<DTCData> dtcs = new ArrayList<DTCData>( );

	///<summary>Load the codes found by the last read of codes.</summary>
	///<exception cref="LeoException">If the codes cannot be had.</exception>
	public void load( ) throws LeoException
	{
		dtcs.clear( );
		nativeLoad( dtcs );
	}

	public List<DTCData> getDTCs( )
	{
		return dtcs;
	}

	private native void nativeLoad( List<DTCData> dtcs ) throws LeoException;
}
