package com.belralix.leolibrary.database.svdb;

///<summary>How a vehicle selection query identifies the vehicle. The order follows the method items of
/// <code>SelectionQueryDetails</code>, after None.</summary>

public enum SelectionMethod
{
	None,
	Auto,
	Manual,
	VIN
}
