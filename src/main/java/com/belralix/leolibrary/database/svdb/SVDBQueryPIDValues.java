package com.belralix.leolibrary.database.svdb;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDValue;
import com.belralix.leolibrary.entities.PIDValues;

///<summary>A query of the vehicle database converting the data of a PID into its English and metric values.</summary>

public class SVDBQueryPIDValues
{
	///<summary>Open the query for the data of a PID.</summary>
	///<exception cref="LeoException">If the PID is not in the database.</exception>
	public void open( PIDData pidData ) throws LeoException
	{
		nativeOpen( pidData );
	}

	///<summary>Fill the English and metric values of a <code>PIDValues</code> from the open PID data.</summary>
	public void load( PIDValues pidValues ) throws LeoException
	{
		nativeLoad( pidValues.getValue( LeoConversionUnits.ENGLISH ), pidValues.getValue( LeoConversionUnits.METRIC ) );
	}

	public void close( ) throws LeoException
	{
		nativeClose( );
	}

	private native void nativeOpen( PIDData pidData ) throws LeoException;
	private native void nativeLoad( PIDValue englishValue, PIDValue metricValue ) throws LeoException;
	private native void nativeClose( ) throws LeoException;
}
