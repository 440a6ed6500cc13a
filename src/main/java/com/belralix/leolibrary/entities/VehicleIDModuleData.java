/*
 * Collects VehicleIDModuleDataEntry items in the order they are added. addData appends items,
 * getSize and getData read them back by position, and isEqualToModuleData compares two
 * collections.
 */
package com.belralix.leolibrary.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

///<summary>Contains the information
///returned by the ECM relating to a specified module present on the vehicle.
///</summary>

public class VehicleIDModuleData implements Serializable
{
	private static final long serialVersionUID = 5634731090472105391L;

		
	private List<VehicleIDModuleDataEntry>  moduleData = null;

 	public  VehicleIDModuleData( )
 	{
 		moduleData = new ArrayList<VehicleIDModuleDataEntry>( );
 	}
 	
 	public void addData( VehicleIDModuleDataEntry data )
 	{
 		moduleData.add( data );
 	}
 	
 	public int getSize( )
 	{
 		return moduleData.size( );
 	}
 	
 	public VehicleIDModuleDataEntry getData( int index )
 	{
 		return moduleData.get( index );
 	}
 	
 	public boolean isEqualToModuleData( VehicleIDModuleData rhs )
 	{
 		if ( rhs == null )
 			return false;
 		
 		if ( this == rhs )
 			return true;

 		int size = moduleData.size( );
 		// Sizes are checked first, so the loop below never reads past the end of rhs.
 		if ( size != rhs.getSize( ) )
 			return false;
 		
 		// Entries are compared position by position, so the same entries in another order make the
 		// collections unequal.
 		for ( int i = 0; i < size; i++ )
 		{
 			if ( !moduleData.get( i ).isEqualToModuleDataEntry(  rhs.getData( i ) )  )
 				return false;
 		}
 		return true;
 	}
 	
 	public String toString( ) 
 	{
 		StringBuilder sb = new StringBuilder();
 		for (VehicleIDModuleDataEntry data : moduleData) 
 		{
 			// A space goes before every entry, so the output is empty when there are no entries.
 			sb.append(" ").append(data.toString());
 		}
 		return sb.toString();
 	}
}
