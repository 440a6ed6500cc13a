package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.database.svdb.SVDBQueryPIDValues;

///<summary>The class containing the formula and conditional data for the PID.</summary>

public class PIDValues
{	
	private PIDValue	englishValue = null;
	private PIDValue	metricValue  = null;

	///<summary>Constructor which allow a <code>PIDValues</code> to be created from a PIDData object.
	/// This object is created from a set of PIDValue objects in both english and metric.</summary>
	///<param name="pidData"><code>contains the PIDData whose formulas and conditionals need to be retrieved.</code>.</param>
	///<exception cref="LeoException">If is not possible to load the formula and conditional information.</exception>
	public PIDValues( PIDData pidData ) throws LeoException
	{
		// Both values exist before load(), so the query always receives an object with non-null
		// english and metric values.
		englishValue = new PIDValue( );
		metricValue = new PIDValue( );
		
		load(pidData);
	}
	
	///<summary>Private constructor to do a deep copy.</summary>
	///<param name="englishValue"><code>PIDValue</code> the deep copy of english formulas and conditionals.</param>
	///<param name="metricValue"><code>PIDValue</code> the deep copy of metric formulas and conditionals.</param>
	///<exception cref="LeoException">If is not possible to create the object.</exception>
	private PIDValues( PIDValue englishValue, PIDValue metricValue ) throws LeoException
	{
		// The arguments are stored as given. deepCopy() supplies fresh copies.
		this.englishValue = englishValue;
		this.metricValue  = metricValue;	
	}
	
	private void load(PIDData pidData) throws LeoException
	{
		SVDBQueryPIDValues queryPIDValues = new SVDBQueryPIDValues();
		// If open() throws, close() is not reached. Once it succeeds, close() runs even when
		// load() fails.
		queryPIDValues.open(pidData);
		try
		{
			queryPIDValues.load( this );
		}
		finally
		{
			queryPIDValues.close( );
		}
	}
	
	///<summary>Get the formulas and conditionals for the requested conversion units.</summary>
	///<return>The english or metric <code>PIDValue</code>.</return>
	///<exception cref="LeoException">If the requested units are not supported.</exception>
	public PIDValue getValue( LeoConversionUnits units ) throws LeoException
	{		
		PIDValue pidValue;
		
		switch ( units )
		{
			case ENGLISH:
				// The internal object is returned, not a copy, so caller changes affect this
				// PIDValues.
				pidValue = englishValue;
				break;
			case METRIC:
				pidValue = metricValue;
				break;
				default:
					// Any unit other than ENGLISH or METRIC throws.
					throw new LeoException( LeoStatus.INVALID_REQUEST );
		}

		return pidValue;
	}	
	
	public PIDValues deepCopy( ) throws LeoException
	{
		return new PIDValues( this.englishValue.deepCopy( ), this.metricValue.deepCopy( ) ) ;	
	}
}
