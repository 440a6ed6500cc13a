package com.belralix.leolibrary.entities;

import java.util.ArrayList;
import java.util.List;

///<summary>The I/M monitors of one module. Filled by the Leo system.</summary>

public class IMMonitorDataset
{
	private List<IMMonitorData> data = new ArrayList<IMMonitorData>( );

	public List<IMMonitorData> getData( )	{ return data; }
}
