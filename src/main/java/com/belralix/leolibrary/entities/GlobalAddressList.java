package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;

import java.util.ArrayList;
import java.util.List;

///<summary>The modules found on the vehicle's bus by the last discovery of global addresses.</summary>

public class GlobalAddressList
{
	private List<GlobalAddressListEntry> list = new ArrayList<GlobalAddressListEntry>( );

	///<exception cref="LeoException">If the list cannot be had.</exception>
	public GlobalAddressList( ) throws LeoException
	{
		nativeLoad( list );
	}

	public List<GlobalAddressListEntry> getList( )
	{
		return list;
	}

	///<summary>Select the module at the given position of the list for the PIDs that follow.</summary>
	///<exception cref="LeoException">If the position is not in the list.</exception>
	public void select( int index ) throws LeoException
	{
		nativeSelect( index );
	}

	private native void nativeLoad( List<GlobalAddressListEntry> list ) throws LeoException;
	private native void nativeSelect( int index ) throws LeoException;
}
