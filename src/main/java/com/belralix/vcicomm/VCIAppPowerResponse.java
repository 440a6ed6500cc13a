/*
 * Reads the reply the factory builds for immediate command 8. Besides the shared echo and status
 * fields, it exposes a voltage in bytes 9-10, a time until shutdown in bytes 14-15, and three flag
 * bytes (11 to 13) mapped onto small enums. isValid needs the array length to equal bytes 1-2
 * decoded plus five. The data getters skip isValid and index up to byte 15, so callers should
 * check validity first and need a frame of at least 16 bytes.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppPowerResponse extends ResponseMsg
{

	private int statusCode = -1;

	public VCIAppPowerResponse(byte[] msg)
	{
		super(msg);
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
		return msgBytes != null && msgBytes.length == getMsgLength();
	}

	public short getVoltage()
	{
		return BitMaskingUtils.getShortValHiLo(new byte[]
			{ msgBytes[9], msgBytes[10] });
	}

	public short getTimeRemainingUntilShutdown()
	{
		return BitMaskingUtils.getShortValHiLo(new byte[]
			{ msgBytes[14], msgBytes[15] });
	}

	public Availability getVoltageAboveShutdownThreshold()
	{
		return byteToAvailability(msgBytes[11]);
	}

	public Availability getExcessivePowerDrain()
	{
		return byteToAvailability(msgBytes[12]);
	}

	public Status getVehicleShutdownPendingStatus()
	{
		return byteToStatus(msgBytes[13]);
	}

	private Status byteToStatus(byte value)
	{
		// Any byte value not listed falls back to Reset, so 0x04 reads the same as 0x00.
		Status status = Status.Reset;
		switch (value)
		{
			case 0x00:
				status = Status.Reset;
				break;

			case 0x01:
				status = Status.Triggered;
				break;

			case 0x02:
				status = Status.Disarmed;
				break;

			case 0x03:
				status = Status.NotAvailable;
				break;
		}
		return status;
	}

	private Availability byteToAvailability(byte value)
	{
		// Any byte value not listed falls back to No, the same as 0x00.
		Availability availability = Availability.No;
		switch (value)
		{
			case 0x00:
				availability = Availability.No;
				break;

			case 0x01:
				availability = Availability.Yes;
				break;

			case 0x02:
				availability = Availability.NotAvailable;
				break;
		}

		return availability;
	}

	public enum Availability
	{
		No, Yes, NotAvailable,
	}

	public enum Status
	{
		Reset, Triggered, Disarmed, NotAvailable,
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
		// -1 doubles as the not-yet-decoded marker, so a valid frame decodes bytes 5-6 once and
		// reuses the value.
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

	@Override
	public boolean checkEcho(byte g)
	{
		if (!isValid())
			return false;
		boolean result = false;
		// Only 0xBF-led frames can match; the echo comes from byte 4.
		if (super.msgBytes[0] == (byte) 0xBF)
		{
			result = g == getCommandEcho();
		}
		return result;
	}
}
