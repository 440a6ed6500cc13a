package com.belralix.leolibrary.database.svdb;

///<summary>The texts of the steps that a vehicle selection query makes itself: the choice of method and the VIN entry.</summary>

public interface SelectionQueryDetails
{
	String getMethodSelTitle( );

	String getMethodSelDesc( );

	///<summary>The method items, in the order Auto, Manual, VIN.</summary>
	String[] getMethodSelItems( );

	String getVinEntryTitle( );

	String getVinEntryDesc( );
}
