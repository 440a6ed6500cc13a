package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.localization.LeoString;

///<summary>A PID of a module: its key in the vehicle database, names, units and display. Filled by the Leo system.</summary>

public class PIDMapEntry
{
	///<summary>How the value of a PID is displayed.</summary>
	public static class DisplayFormat
	{
		private int precision = 0;

		///<summary>The number of decimals shown.</summary>
		public int getPrecision( )	{ return precision; }
	}

	private int				moduleID		= 0;
	private int				svdbKey			= 0;
	private boolean			isGraphable		= false;
	private PIDValueType	valueType		= PIDValueType.ANALOG;
	private LeoString		longName		= null;
	private LeoString		shortName		= null;
	private LeoString		englishUnits	= null;
	private LeoString		metricUnits		= null;
	private DisplayFormat	displayFormat	= new DisplayFormat( );

	public int getModuleID( )				{ return moduleID; }

	public int getSVDBKey( )				{ return svdbKey; }

	public boolean getIsGraphable( )		{ return isGraphable; }

	public PIDValueType getValueType( )		{ return valueType; }

	public LeoString getLongName( )			{ return longName; }

	public LeoString getShortName( )		{ return shortName; }

	public LeoString getEnglishUnits( )		{ return englishUnits; }

	public LeoString getMetricUnits( )		{ return metricUnits; }

	public DisplayFormat getDisplayFormat( )	{ return displayFormat; }
}
