package com.belralix.leolibrary.localization;

import com.belralix.leolibrary.common.LeoException;

///<summary>A text of the Leo system, in the language the Leo system was initialized with. Filled by the Leo system.</summary>

public class LeoString
{
	private String text = "";

	///<summary>Get the text.</summary>
	///<exception cref="LeoException">If the text cannot be had in the language of the Leo system.</exception>
	public String get( ) throws LeoException
	{
		return text;
	}
}
