package com.belralix.leolibrary.database.dvdb;

///<summary>The state of an I/M readiness monitor.</summary>

public enum LeoMonitorStatus
{
	COMPLETE,
	NOT_READY,
	NOT_SUPPORTED,
	DISABLED
}
