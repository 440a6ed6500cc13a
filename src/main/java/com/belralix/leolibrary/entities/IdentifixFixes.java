package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.LeoDTC;

import java.util.ArrayList;
import java.util.List;

///<summary>The fixes known for a code (Code Connect), by how often they fixed it.</summary>

public class IdentifixFixes
{
	private List<IdentifixFixLevel> fixLevels = new ArrayList<IdentifixFixLevel>( );

	///<exception cref="LeoException">If the fixes cannot be had.</exception>
	public IdentifixFixes( LeoDTC code ) throws LeoException
	{
		nativeLoad( code, fixLevels );
	}

	public List<IdentifixFixLevel> getFixLevels( )	{ return fixLevels; }

	private native void nativeLoad( LeoDTC code, List<IdentifixFixLevel> fixLevels ) throws LeoException;
}
