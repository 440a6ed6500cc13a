package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.localization.LeoString;

///<summary>The value of a PID in one system of units, as a number and as the text to display. Filled by <code>SVDBQueryPIDValues</code>.</summary>

public class PIDValue
{
	private float		value	= 0.0f;
	private LeoString	string	= new LeoString( );

	public float getValue( )		{ return value; }

	public LeoString getString( )	{ return string; }

	public PIDValue deepCopy( )
	{
		PIDValue copy = new PIDValue( );
		copy.value = value;
		copy.string = string;
		return copy;
	}
}
