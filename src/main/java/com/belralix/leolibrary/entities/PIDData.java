package com.belralix.leolibrary.entities;

///<summary>The data the vehicle reported for a PID, as the Leo system hands it on; <code>PIDValues</code> converts it.</summary>

public class PIDData
{
	private int		svdbKey	= 0;
	private byte[]	data	= new byte[ 0 ];
}
