package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.database.dvdb.LeoMonitorStatus;
import com.belralix.leolibrary.localization.LeoString;

///<summary>One I/M monitor and its state. Filled by the Leo system.</summary>

public class IMMonitorData
{
	private LeoString			name	= null;
	private LeoMonitorStatus	status	= null;

	public LeoString getName( )			{ return name; }

	public LeoMonitorStatus getStatus( )	{ return status; }
}
