package com.belralix.leolibrary.entities;

///<summary>One PID of a freeze frame. Filled by the Leo system.</summary>

public class FreezeFrameEntry
{
	private PIDMapEntry	pidMapEntry	= null;
	private PIDData		pidData		= null;

	public PIDMapEntry getPIDMapEntry( )	{ return pidMapEntry; }

	public PIDData getPIDData( )			{ return pidData; }
}
