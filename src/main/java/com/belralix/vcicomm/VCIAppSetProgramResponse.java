/*
 * Reads the reply the factory builds for immediate command 1. It has the shared 0xBF layout: a
 * length in bytes 1-2, the echo in byte 4 and a cached two-byte status in bytes 5-6. isValid needs
 * the array length to equal the decoded length plus five. For a valid frame, isStatusOK returns
 * true regardless of the status value.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppSetProgramResponse extends ResponseMsg
{

	private int statusCode = -1;

	public VCIAppSetProgramResponse(byte[] msg)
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
		// -1 means not yet decoded, so a status that decodes to -1 is decoded again on each call.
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

		// the status code is read but not checked
		getStatusCode();
		result = true;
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
