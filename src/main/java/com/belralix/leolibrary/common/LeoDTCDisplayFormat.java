package com.belralix.leolibrary.common;

///<summary>The formats a DTC can be displayed in.</summary>

public enum LeoDTCDisplayFormat
{
	NONE,
	J2012,
	DECIMAL,
	HEX,
	HONDA_MAINSUB
}
