package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

///<summary>The class contains the main and sub code for DTC family reported in two-byte format (Honda).</summary>
///<see cref="LeoDTC">LeoDTC</see>

public class LeoMainSubDTC extends LeoDTC
{
	private int	mainCode 	= 0;
	private int	subCode		= 0;

	///<summary>Constructor which allows an <code>LeoDTC</code> to be created from a raw format.</summary>
	///<param name="mainCode">main code.</param>
	///<param name="subCode">sub code.</param>
	///<param name="format">The display format to be used for the DTC string.</param>
	///<exception cref="LeoException">If the requested format is not supported.</exception>
	public LeoMainSubDTC( int mainCode, int subCode, LeoDTCDisplayFormat format ) throws LeoException
	{
		super( format );
		// Only HONDA_MAINSUB is accepted, which is the reverse of LeoStandardDTC.
		if ( format != LeoDTCDisplayFormat.HONDA_MAINSUB )
			throw new LeoException( LeoStatus.INVALID_REQUEST );
		
		this.mainCode 	= mainCode;
		this.subCode  	= subCode;
	}
	
	///<summary>Get the DTC main code.</summary>
	///<return>The DTC main code.</return>
	public int getMainCode( )	{ return mainCode; }
	
	///<summary>Get the DTC sub code.</summary>
	///<return>The DTC sub code.</return>
	public int getSubCode( )	{ return subCode; }
	
	///<summary>Get the string representation of the DTC in the format specified when the object was created.</summary>
	///<return>The string representation.</return>
	///<exception cref="LeoException">If the requested format is not supported.</exception>
	public String getDisplayString( ) throws LeoException
	{
		StringBuffer sb = new StringBuffer( 20 );		
		LeoDTCDisplayFormat displayFormat = getDisplayFormat( );
		
		// This is checked again because the format is read back from LeoDTC rather than kept here.
		if ( displayFormat != LeoDTCDisplayFormat.HONDA_MAINSUB )
			throw new LeoException( LeoStatus.INVALID_REQUEST );
					
		// For example, main 12 and sub 3 give "12-3". %d follows the default locale, so some
		// locales may print non-Latin digits.
		sb.append( String.format( "%d-%d", mainCode, subCode ) );

		return sb.toString( );
	}
	
}
