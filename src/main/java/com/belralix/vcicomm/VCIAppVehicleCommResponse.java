/*
 * Represents group-1 vehicle-communication replies without parsing any bytes. isValid and
 * checkEcho always return false, the echo and status are 0, and isStatusOK always returns true.
 */
package com.belralix.vcicomm;

public class VCIAppVehicleCommResponse extends ResponseMsg
{

	public VCIAppVehicleCommResponse(byte[] msg)
	{
		super(msg);
	}

	@Override
	public byte getCommandEcho()
	{
		return 0;
	}

	@Override
	public int getStatusCode()
	{
		return 0;
	}

	@Override
	public boolean checkEcho(byte g)
	{
		return false;
	}

	@Override
	public boolean isStatusOK()
	{
		{
			return true;
		}
	}

	@Override
	public boolean isValid()
	{
		return false;
	}
}
