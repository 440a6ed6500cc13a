package com.belralix.vcicomm;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

/**
 * The outcome of a vehicle communication task: status 1 cancelled, 2 completed, -1 failed. A
 * failure always carries an error, one with no status when the task failed without a LeoException,
 * so that no receiver takes a failed task for a successful one.
 */
public class VehicleCommTaskResult
{
	public int status;
	public LeoException error;

	public VehicleCommTaskResult(int status)
	{
		this.status = status;
		if (status == -1)
			error = new LeoException((LeoStatus) null);
	}

	public VehicleCommTaskResult(LeoException error)
	{
		this.status = -1;
		this.error = error;
	}
}
