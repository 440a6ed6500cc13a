/*
 * Reads the reply the factory builds for immediate command 9. It is a 0xBF-led frame with a body
 * length in bytes 1-2, the command echo in byte 4 and a two-byte status in bytes 5-6. isValid
 * requires the array length to equal that body length plus five. The status is decoded once and
 * then cached.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppDisarmLowPowerShutdownResponse extends ResponseMsg
{

	private int statusCode = -1;

	public VCIAppDisarmLowPowerShutdownResponse(byte[] msg)
	{
		super(msg);
	}

	@Override
	public byte getCommandEcho()
	{
		if (!isValid())
			return -1;
		return super.msgBytes[4];
	}

	@Override
	public int getStatusCode()
	{
		// -1 marks the status as not yet decoded, so a status that decodes to -1 is decoded again
		// on every call.
		if (statusCode == -1)
		{
			if (!isValid())
			{
				return -1;
			} else
			{
				int offset = 5;
				byte[] value =
						{ msgBytes[offset++], msgBytes[offset++] };
				statusCode = BitMaskingUtils.getShortValHiLo(value);
			}
		}
		return statusCode;
	}

	@Override
	public boolean checkEcho(byte g)
	{
		if (!isValid())
			return false;
		boolean result = false;
		if (super.msgBytes[0] == (byte) 0xBF)
		{
			result = g == getCommandEcho();
		}
		return result;
	}

	@Override
	public boolean isStatusOK()
	{
		if (!isValid())
			return false;
		boolean result = false;

		// a status code of 0 means the command succeeded
		result = getStatusCode() == 0;
		return result;
	}

	public int getMsgLength()
	{
		int result = -1;
		if (msgBytes != null && msgBytes.length > 3)
		{
			byte[] value =
					{ msgBytes[1],
							msgBytes[2] };
			// If bytes 1-2 decode to 6, only an 11-byte array passes isValid.
			result = BitMaskingUtils.getShortValHiLo(value) + 5;
		}
		return result;
	}

	@Override
	public boolean isValid()
	{
		return (msgBytes != null) && (msgBytes.length == getMsgLength());
	}
}
