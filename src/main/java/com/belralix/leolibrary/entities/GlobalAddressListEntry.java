package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.localization.LeoString;

///<summary>A module of a global address list. Filled by the Leo system.</summary>

public class GlobalAddressListEntry
{
	private LeoString addressString = null;

	public LeoString getAddressString( )	{ return addressString; }
}
