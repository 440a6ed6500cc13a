package com.belralix.leolibrary.entities;

///<summary>The kinds of PID value. A type is stored as its int.</summary>

public enum PIDValueType
{
	ANALOG,
	DIGITAL,
	TEXT;

	public int getValueType( )
	{
		return ordinal( );
	}

	public static PIDValueType get( int valueType )
	{
		return values( )[ valueType ];
	}
}
