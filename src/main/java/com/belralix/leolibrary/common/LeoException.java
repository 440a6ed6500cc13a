package com.belralix.leolibrary.common;

///<summary>Thrown when a request to the Leo system fails, carrying the status that it failed with.</summary>

public class LeoException extends Exception
{
	private static final long serialVersionUID = 4311370627125866297L;

	private LeoStatus status;

	public LeoException( LeoStatus status )
	{
		super( status == null ? null : status.name( ) );
		this.status = status;
	}

	public LeoStatus getStatus( )
	{
		return status;
	}
}
