package com.belralix.leolibrary.common;

///<summary>The status codes of the Leo system and of the VCI, in the order of their values (0 is success).</summary>

public enum LeoStatus
{
	SUCCESS,
	BUSY,
	NO_DATA,
	NOT_FOUND,
	INVALID_REQUEST,
	CHECK_VSA_LIGHT
}
