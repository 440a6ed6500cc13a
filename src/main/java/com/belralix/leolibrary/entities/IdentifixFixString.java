package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.localization.LeoString;

///<summary>One fix: an action on an element, for example "Replace" and "Sensor". Filled by the Leo system.</summary>

public class IdentifixFixString
{
	private LeoString	action	= null;
	private LeoString	element	= null;

	public LeoString getAction( )	{ return action; }

	public LeoString getElement( )	{ return element; }
}
