/*
 * Keeps an ordered list of LeoPIDMapData entries: addData appends to it, and getData reads entries
 * by position from 0 to getSize minus 1.
 */
package com.belralix.leolibrary.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeoPIDMap implements Serializable
{
	private static final long serialVersionUID = 6029707071943338265L;
	
	private List<LeoPIDMapData>  pidMapData = null;

 	public  LeoPIDMap( )
 	{
 		pidMapData = new ArrayList<LeoPIDMapData>( );
 	}
 	
 	public void addData( LeoPIDMapData mapData )
 	{
 		pidMapData.add( mapData );
 	}
 	
 	public int getSize( )
 	{
 		return pidMapData.size( );
 	}
 	
 	public LeoPIDMapData getData( int index )
 	{
 		return pidMapData.get( index );
 	}
 	
 	public boolean isEqualToPIDMap( LeoPIDMap rhs )
 	{
 		if ( rhs == null )
 			return false;
 		
 		if ( this == rhs )
 			return true;

 		int size = pidMapData.size( );
 		if ( size != rhs.getSize( ) )
 			return false;
 		// Entries are compared index by index, so two maps holding the same entries in different
 		// positions are not equal.
 		for ( int i = 0; i < size; i++ )
 		{
 			if ( !pidMapData.get( i ).isEqualToPIDData(rhs.getData( i ) )  )
 				return false;
 		}
 		return true;
 	}
 	
 	public String toString( ) {
 		StringBuilder sb = new StringBuilder();
 		for (LeoPIDMapData mapData : pidMapData) {
 			// A space goes before every entry, so the text starts with a space.
 			sb.append(" ").append(mapData.toString());
 		}
 		return sb.toString();
 	}
}
