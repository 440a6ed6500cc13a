package com.belralix.leolibrary.entities;

import java.util.ArrayList;
import java.util.List;

///<summary>The PID data that a module stored when it set a code. Filled by the Leo system.</summary>

public class FreezeFrame
{
	private List<FreezeFrameEntry> data = new ArrayList<FreezeFrameEntry>( );

	public List<FreezeFrameEntry> getData( )	{ return data; }
}
