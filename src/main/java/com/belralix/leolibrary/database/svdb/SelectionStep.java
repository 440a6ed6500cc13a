package com.belralix.leolibrary.database.svdb;

///<summary>The kinds of step of a vehicle selection query. The Leo system names them by these names.</summary>

public enum SelectionStep
{
	Method,
	Year,
	Make,
	Model,
	Engine,
	Additional,
	Confirm,
	VIN
}
