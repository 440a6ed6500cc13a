package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

/**
 * The app-mode messages sent to the VCI. Each is a frame of the form the replies use:
 * [0] = 0x3F (the reply header 0xBF without its top bit), [1..2] = the declared length (Hi/Lo,
 * the frame being 5 bytes longer), [3] = the group (0, immediate), [4] = the command code that the
 * reply echoes, the command's data, then a 16-bit sum of all the bytes before it (Hi/Lo).
 */
public class VCIApp
{
	public static final byte HEADER = 0x3F;

	public static final byte[] SetProgramMode = appMessage(1);
	public static final byte[] EnterProgramMode = appMessage(1, (byte) 1);
	public static final byte[] GetToolData = appMessage(2);
	public static final byte[] GetVersionInfo = appMessage(7);
	public static final byte[] VehiclePower = appMessage(8);
	public static final byte[] DisarmLowPowerShutdown = appMessage(9);
	public static final byte[] Disconnect = appMessage(18);

	/**
	 * The boot loader's brand write, a program-mode frame: its command code lies in the range
	 * whose echo (code | 0xC0) the connection reads as a program-mode reply.
	 */
	public static final byte setBrandScanLoaderCmd = 0x16;

	public static byte[] setBrandVCIProtocol(byte brand)
	{
		return appMessage(4, brand);
	}

	public static byte[] setSerialNumberVCIProtocol(int serialNumber)
	{
		return appMessage(3, BitMaskingUtils.getBytesHiLo(serialNumber));
	}

	public static byte[] setBrandScanLoaderProtocol(byte brand)
	{
		return BitMaskingUtils.calculateAndAppendChecksum(new byte[] { setBrandScanLoaderCmd, 0, 1, brand });
	}

	private static byte[] appMessage(int command, byte... data)
	{
		byte[] msg = new byte[data.length + 5];
		msg[0] = HEADER;
		System.arraycopy(BitMaskingUtils.getBytesHiLo((short) (data.length + 2)), 0, msg, 1, 2);
		msg[3] = 0;
		msg[4] = (byte) command;
		System.arraycopy(data, 0, msg, 5, data.length);
		return BitMaskingUtils.calculateAndAppendChecksum(msg);
	}
}
