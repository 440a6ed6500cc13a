package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.localization.LeoString;

import java.util.ArrayList;
import java.util.List;

///<summary>The fixes of a code that share a level. Filled by the Leo system.</summary>

public class IdentifixFixLevel
{
	///<summary>How often the fixes of a level fixed the code.</summary>
	public enum LevelIndicator
	{
		TOP,
		FREQUENT,
		OTHER,
		INVALID
	}

	private LevelIndicator				levelIndicator	= LevelIndicator.INVALID;
	private LeoString					levelName		= null;
	private List<IdentifixFixString>	fixStrings		= new ArrayList<IdentifixFixString>( );

	public LevelIndicator getLevelIndicator( )		{ return levelIndicator; }

	public LeoString getLevelName( )				{ return levelName; }

	public List<IdentifixFixString> getFixStrings( )	{ return fixStrings; }
}
