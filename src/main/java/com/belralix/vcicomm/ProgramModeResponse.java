/*
 * Wraps a program-mode reply of at least four bytes. Its first byte echoes the command with the
 * top two bits set, and its fourth byte holds a status code. Every accessor calls isValid first,
 * so a null or short array yields 0xFF, -1 or false rather than an index error.
 */
package com.belralix.vcicomm;

public class ProgramModeResponse extends ResponseMsg
{
	private static final byte STATUS_ACK = 0x01;
	private static final byte BAD_CMD    = 0x02;
	private static final byte BAD_CHKSUM = 0x03;
	private static final byte EPROM_WRITE_ERROR  = 0x05;
	private static final byte EPROM_ERASE_ERROR  = 0x06;
	private static final byte PRG_COMPLETE_ERROR = 0x08;
	private static final byte BAD_CMD2 = 0x09;
	private static final byte TOO_MANY_BYTES = 0x0A;
	private static final byte BYTE_TIMEOUT = 0x0C;

	public ProgramModeResponse(byte[] msg)
	{
		super(msg);
	}

	@Override
	public byte getCommandEcho()
	{
		if(!isValid())
			return (byte) 0xFF;

		return msgBytes[0];
	}

	@Override
	public int getStatusCode()
	{
		int status = -1;
		if(isValid())
			status = msgBytes[3];
		return status;
	}

	@Override
	public boolean checkEcho(byte cmd)
	{
		if(isValid() == false)
			return false;

		boolean match = false;
		{
			// Example: command 0x05 becomes 0x05 | 0xC0 = 0xC5, which matches an echo byte 0xC5
			// once it is masked to the int 197.
			match = ((cmd | 0xC0)) == (getCommandEcho() & 0xFF);
		}

		return match;
	}

	@Override
	public boolean isStatusOK()
	{
		if(isValid() == false)
			return false;

		boolean status = false;
		{
			// only the acknowledge status code counts as success
			status = (getStatusCode() == STATUS_ACK);
		}

		return status;
	}

	@Override
	public boolean isValid()
	{
		boolean valid = (msgBytes != null);
		valid = valid && (msgBytes.length >= 4);
		return valid;
	}
}
