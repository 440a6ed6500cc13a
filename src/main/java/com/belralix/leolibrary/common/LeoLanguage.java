package com.belralix.leolibrary.common;

///<summary>The languages of the Leo system's strings. The index of a language is what the Leo system is initialized with.</summary>

public enum LeoLanguage
{
	ENGLISH( "en" ),
	FRENCH( "fr" ),
	SPANISH( "es" );

	private String isoLanguage;

	private LeoLanguage( String isoLanguage )
	{
		this.isoLanguage = isoLanguage;
	}

	///<summary>Get the index of the language with the given ISO 639 code, English when it is not supported.</summary>
	public static int getIndex( String isoLanguage )
	{
		for ( LeoLanguage language : values( ) )
		{
			if ( language.isoLanguage.equals( isoLanguage ) )
				return language.ordinal( );
		}
		return ENGLISH.ordinal( );
	}
}
