package com.belralix.vcicomm;

/**
 * A progress message of a vehicle communication task.
 */
public class VehicleCommTaskStatus
{
	public String status;

	public VehicleCommTaskStatus(String status)
	{
		this.status = status;
	}
}
