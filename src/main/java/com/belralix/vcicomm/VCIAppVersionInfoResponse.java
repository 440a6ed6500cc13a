/*
 * Reads the reply the factory builds for immediate command 7. Byte 4 echoes the command, bytes 5-6
 * and 7-8 hold two status words, bytes 9-10 a major and minor version, and the version text starts
 * at byte 12. Unlike its siblings, validity also requires BitMaskingUtils.verifyChecksum to pass.
 * The result is cached in msgValid on first use, so later calls skip both checks.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;
import com.belralix.leolibrary.utils.Utils;

public class VCIAppVersionInfoResponse extends ResponseMsg
{
	private Boolean msgValid = null;

	public VCIAppVersionInfoResponse(byte[] msg)
	{
		super(msg);
	}

	@Override
	public byte getCommandEcho()
	{
		return isValid() ? super.msgBytes[4] : -1;
	}

	@Override
	public int getStatusCode()
	{
		// The reported status here is bytes 7-8, not 5-6 as in the sibling replies;
		// getOrigMsgStatus exposes bytes 5-6.
		return isValid() ? BitMaskingUtils.getShortValHiLo(new byte[]
			{ msgBytes[7], msgBytes[8] }) : -1;
	}

	public int getOrigMsgStatus()
	{
		return isValid() ? BitMaskingUtils.getShortValHiLo(new byte[]
			{ msgBytes[5], msgBytes[6] }) : -1;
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

		// the status codes are read but not checked
		if (getStatusCode() != 0)
			getOrigMsgStatus();
		return true;
	}

	public int getMajorVersion()
	{
		if(!isValid()) return -1;
		return super.msgBytes[9];
	}

	public int getMinorVersion()
	{
		if(!isValid()) return -1;
		return super.msgBytes[10];
	}

	public int getMsgLength()
	{
		int result = -1;
		if (super.msgBytes != null && super.msgBytes.length > 3)
		{
			result = BitMaskingUtils.getShortValHiLo(new byte[]
				{ super.msgBytes[1],
						super.msgBytes[2] }) + 5;
		}
		return result;
	}

	public String getVersionString()
	{
		if(isValid())
		{
			// The copied range is decoded with the platform default charset, as new String(byte[])
			// does.
			return new String(Utils.copyOfRange(super.msgBytes, 12, 28));
		}
		return null;
	}

	@Override
	public boolean isValid()
	{
		// Every getter calls isValid, so the cache avoids repeating the length and checksum checks
		// each time.
		if (msgValid != null)
			return msgValid;
		boolean valid = (super.msgBytes != null) && (super.msgBytes.length == getMsgLength());
		valid = valid && BitMaskingUtils.verifyChecksum(super.msgBytes);
		msgValid = new Boolean(valid);
		return valid;
	}
}
