package com.belralix.leolibrary.common;

///<summary>The systems of units a PID value can be converted to.</summary>

public enum LeoConversionUnits
{
	ENGLISH,
	METRIC
}
