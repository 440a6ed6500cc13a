package com.belralix.leolibrary.common;

///<summary>The licence a DTC needs before it can be shown.</summary>

public enum LeoDTCLicenseCategory
{
	NA,
	ABS,
	SRS,
	POWERTRAIN
}
