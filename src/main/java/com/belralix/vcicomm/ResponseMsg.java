/*
 * Defines the shared contract for VCI replies held as raw bytes, plus two static helpers.
 * getResponseLength predicts a reply's total length from its header. The factory picks a concrete
 * subclass from the first byte and, for 0xBF replies, from the group and command bytes. Subclasses
 * read msgBytes directly and decide validity for themselves.
 */
package com.belralix.vcicomm;

import java.io.IOException;

public abstract class ResponseMsg
{
	/**
	 * Holds the raw reply exactly as passed to the constructor; it may be null.
	 */
	protected byte[] msgBytes;

	public ResponseMsg(byte[] msg)
	{
		msgBytes = msg;
	}
	public abstract byte getCommandEcho();
	public abstract int getStatusCode();
	public abstract boolean checkEcho(byte g);
	public abstract boolean isStatusOK();
	public abstract boolean isValid();

	public static int getResponseLength(byte[] msg)
	{
		int length = 0;
		if(msg != null)
		{
			// Expects a non-empty array, and at least five bytes when the first byte is 0x3F. The
			// command byte at index 4 maps to a fixed length, so msg[4] = 7 gives 29. An unlisted
			// command or any other first byte gives 0.
			if(msg[0] == 0x003F)
			{
				if(msg[4] == 0 || msg[4] == 1)
					length = 11;
				else if(msg[4] == 2)
					length = 56;
				else if( msg[4] == 7)
					length = 29;
				else if( msg[4] == 8) // power
					length = 11;

			}
			else if( (msg[0] >= 0x01 && msg[0] <= 0x31) || msg[0] == (byte) 0xFF)
			{
				length = 4;
			}
		}
		return length;
	}

	public static class ResponseFactory
	{
		public static ResponseMsg getMessage(byte[] msg) throws IOException
		{
			if(msg == null || msg.length == 0)
				return null;
			ResponseMsg response = null;

			// 0xBF replies are split by the group byte at index 3 and then, for immediate replies,
			// by the command byte at index 4. Unknown values throw IOException instead of
			// returning null.
			if(msg[0] == (byte)0xBF)
			{

				switch((int)msg[3])
				{
					case 0: // immediate response
					{
						byte cmd = msg[4];

						switch (cmd)
						{
							case 0:
								response = new VCIAppPingResponse(msg);
								break;
							case 1:
								response = new VCIAppSetProgramResponse(msg);
								break;
							case 2:
								response = new VCIAppToolDataResponse(msg);
								break;
							case 3:
								response = new VCIAppWriteSerialResponse(msg);
								break;
							case 4:
								response = new VCIAppWriteBrandResponse(msg);
								break;
							case 18:
							case 22:
								response = new VCIAppDisconnectResponse(msg);
								break;
							case 7:
								response = new VCIAppVersionInfoResponse(msg);
								break;
							case 8:
								response = new VCIAppPowerResponse(msg);
								break;
							case 9:
								response = new VCIAppDisarmLowPowerShutdownResponse(msg);
								break;
							default:
								throw new IOException("Unsupported general message type");
						}

						break;
					}
					case 1: // vehicle communication
						response = new VCIAppVehicleCommResponse(msg);
						break;
					case 2: // unsolicited response
						throw new IOException("Unsupported unsolicited message type");
					default:
						throw new IOException("Unsupported message group");
				}
			}
			else if( (msg[0] >= (byte)0xC1 &&  msg[0] <= (byte)0xE1))
			{
				response = new ProgramModeResponse(msg);
			}
			else if((msg[0] == (byte)0xFF))
			{
				response = new ProgramModeErrorResponse(msg);
			}

			return response;
		}
	}
}
