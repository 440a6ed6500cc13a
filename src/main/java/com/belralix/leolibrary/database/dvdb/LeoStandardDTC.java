package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.utils.BitMaskingUtils;

///<summary>The class contains the standard format DTC.</summary>
///<see cref="LeoDTC">LeoDTC</see>

public class LeoStandardDTC extends LeoDTC
{
	private int	code = 0;

	///<summary>Constructor which allows an <code>LeoDTC</code> to be created from a raw data.</summary>
	///<param name="code">Two byte DTC code.</param>
	///<param name="format">The display format to be used for the DTC string.</param>
	///<exception cref="LeoException">If the requested format is not supported.</exception>
	public LeoStandardDTC( int code, LeoDTCDisplayFormat format ) throws LeoException
	{
		super( format );
		// Main/sub codes belong to LeoMainSubDTC, so that format is refused here.
		if ( format == LeoDTCDisplayFormat.HONDA_MAINSUB )
			throw new LeoException( LeoStatus.INVALID_REQUEST );
		
		this.code = code;
	}
	
	///<summary>Get the DTC code.</summary>
	///<return>The DTC code.</return>
	public int getCode( ) { return code; }
	
	///<summary>Get the string representation of the DTC in the format specified when the object was created.</summary>
	///<return>The string representation.</return>
	///<exception cref="LeoException">If the requested format is not supported.</exception>
	public String getDisplayString( ) throws LeoException
	{
		StringBuffer sb = new StringBuffer( 20 );		
		LeoDTCDisplayFormat displayFormat = getDisplayFormat( );
		switch ( displayFormat )
		{
			case NONE:
				sb.append( "-----" );
				break;
			
			case J2012:
				// Bits 15 and 14 pick the letter: 0/0 gives P, 0/1 gives C, 1/0 gives B, and 1/1
				// gives U.
				if ( BitMaskingUtils.isBitZero( code, 15 ) )
				{
					if ( BitMaskingUtils.isBitZero( code, 14 ) )
						sb.append( 'P' );
					else 
						sb.append( 'C' );
				}
				else 
				{
					if ( BitMaskingUtils.isBitZero( code, 14 ) )
						sb.append( 'B' );
					else
						sb.append( 'U' );
				}
					
				// %04X pads to at least four hex digits but never truncates a wider value.
				sb.append( String.format( "%04X", BitMaskingUtils.extractValueOfFirstNBits( code, 14 ) ) );
				break;
			
			case DECIMAL:
				// %d uses the default locale's digits, while %X below does not.
				sb.append( String.format( "%d", code ) );
				break;
			
			case HEX:
				sb.append( String.format( "%X", code ) );
				break;
					
			// Any format without a case above is rejected.
			default:
				throw new LeoException( LeoStatus.INVALID_REQUEST );
		}

		return sb.toString( );
	}
	
}
