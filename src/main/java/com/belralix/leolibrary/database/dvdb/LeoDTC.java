package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;

///<summary>A diagnostic trouble code and the format it is displayed in.</summary>
///<see cref="LeoStandardDTC">LeoStandardDTC</see>
///<see cref="LeoMainSubDTC">LeoMainSubDTC</see>

public abstract class LeoDTC
{
	private LeoDTCDisplayFormat displayFormat;

	protected LeoDTC( LeoDTCDisplayFormat format )
	{
		this.displayFormat = format;
	}

	///<summary>Get the display format given when the DTC was created.</summary>
	public LeoDTCDisplayFormat getDisplayFormat( )	{ return displayFormat; }

	///<summary>Get the string representation of the DTC in its display format.</summary>
	///<exception cref="LeoException">If the display format is not supported.</exception>
	public abstract String getDisplayString( ) throws LeoException;
}
