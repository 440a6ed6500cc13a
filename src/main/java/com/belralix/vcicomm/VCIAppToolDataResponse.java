/*
 * Reads the reply the factory builds for immediate command 2, checked against its header length
 * plus five. It exposes device identity at fixed offsets: the serial in bytes 9-12, product id,
 * burn date and location in 13-17, boot version in 18, software id in 35-38, then board, brand,
 * major, minor and app id in 39-43. On an invalid frame each getter returns -1, an empty string or
 * "-1".
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppToolDataResponse extends ResponseMsg
{
	private int statusCode = -1;

	public VCIAppToolDataResponse(byte[] msg)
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

	public byte getBrand()
	{
		// Bytes are signed, so a stored 0xC8 comes back as -56 from this getter and from the other
		// single-byte ones.
		return isValid() ? msgBytes[40] : -1;
	}

	public int getMajorVersion()
	{
		return isValid() ? msgBytes[41] : -1;
	}

	public int getMinorVersion()
	{
		return isValid() ? msgBytes[42] : -1;
	}

	/**
	 * @return the formatted serial number with check digits, or "-1"
	 */
	public String getSerialNumber()
	{

		if (isValid())
		{
			int intSerial = BitMaskingUtils.getIntValHiLo(new byte[]
				{ msgBytes[9], msgBytes[10], msgBytes[11],
						msgBytes[12] });
			// A serial that decodes to -1 is reported as "-1", the same text as an invalid frame.
			// Any other value gets check digits added and is then formatted.
			return intSerial == -1 ? "-1"
					: BitMaskingUtils
							.getFormattedSerialNumber(BitMaskingUtils
									.getSerialNumberWithCheckDigits(intSerial));
		}
		return "-1";
	}

	public int getProductId()
	{
		return isValid() ? msgBytes[13] : -1;
	}

	public String getBurnDate()
	{
		// Each date byte prints as a signed decimal, so bytes 3, 15, 21 give "3/15/21".
		return isValid() ? "" + msgBytes[14] + "/" + msgBytes[15] + "/"
				+ msgBytes[16] : "";
	}

	/**
	 * Location of burn
	 */
	public String getBurnLocation()
	{
		return isValid() ? msgBytes[17] + "" : "";
	}

	public int getBootVersion()
	{
		return isValid() ? (int) msgBytes[18] : -1;
	}

	public int getBoardId()
	{
		return isValid() ? msgBytes[39] : -1;
	}

	public String getSoftwareId()
	{
		// Bytes 35-38 are decoded to one int and returned as decimal text.
		return isValid() ? BitMaskingUtils
				.getIntValHiLo(new byte[]
					{ msgBytes[35], msgBytes[36], msgBytes[37], msgBytes[38] })
				+ "" : "";
	}

	public int getAppId()
	{
		return isValid() ? msgBytes[43] : -1;
	}
}
