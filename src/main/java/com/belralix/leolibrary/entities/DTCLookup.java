package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;

import java.util.List;

///<summary>A lookup of a code by its name in the module selected with <code>DTCLookupModuleList</code>.</summary>

public class DTCLookup
{
	private String codeName;

	public DTCLookup( String codeName )
	{
		this.codeName = codeName;
	}

	///<summary>Get the codes of that name that the vehicle database defines; the list is empty for an unknown code.</summary>
	///<exception cref="LeoException">If the lookup fails.</exception>
	public DTCs get( ) throws LeoException
	{
		DTCs dtcs = new DTCs( );
		nativeLookup( codeName, dtcs.getDTCs( ) );
		return dtcs;
	}

	private native void nativeLookup( String codeName, List<DTCData> dtcs ) throws LeoException;
}
