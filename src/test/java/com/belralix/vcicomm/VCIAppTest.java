/*
 * Checks the byte framing of the app's fixed and built messages to the VCI, and how an echo of the
 * boot loader's brand frame is parsed. Each frame checked in the first test starts with 0x3F,
 * holds a hi-lo length in bytes 1 and 2, has a zero at byte 3 and the command at byte 4, and
 * passes BitMaskingUtils' checksum check.
 */
package com.belralix.vcicomm;

import static org.junit.Assert.*;

import com.belralix.leolibrary.utils.BitMaskingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

/**
 * The framing of the app's messages to the VCI, which the replies echo and the connection reads.
 */
@RunWith(RobolectricTestRunner.class)
public class VCIAppTest
{
	@Test
	public void appMessagesDeclareTheirLengthCarryTheirCommandAndEndInTheirChecksum()
	{
		byte[][] messages = { VCIApp.VehiclePower, VCIApp.GetToolData, VCIApp.GetVersionInfo, VCIApp.DisarmLowPowerShutdown,
				VCIApp.Disconnect, VCIApp.EnterProgramMode, VCIApp.SetProgramMode, VCIApp.setBrandVCIProtocol((byte) 2),
				VCIApp.setSerialNumberVCIProtocol(5678) };
		// The command bytes expected, in the same order as the messages above.
		int[] commands = { 8, 2, 7, 9, 18, 1, 1, 4, 3 };
		for (int i = 0; i < messages.length; i++)
		{
			byte[] message = messages[i];
			assertEquals(0x3F, message[0]);
			// A frame's size must be its declared length plus five.
			assertEquals(message.length, BitMaskingUtils.getShortValHiLo(new byte[] { message[1], message[2] }) + 5);
			assertEquals(0, message[3]);
			assertEquals(commands[i], message[4]);
			assertTrue(BitMaskingUtils.verifyChecksum(message));
		}
		// The brand frame carries the brand byte right after the command, at index 5.
		assertEquals(2, VCIApp.setBrandVCIProtocol((byte) 2)[5]);
		// The serial number is packed hi-lo into bytes 5 to 8.
		assertEquals(5678, BitMaskingUtils.getIntValHiLo(Arrays.copyOfRange(VCIApp.setSerialNumberVCIProtocol(5678), 5, 9)));
	}

	/** The boot loader's brand frame is a program-mode frame: its echo is read as a program-mode reply to it. */
	@Test
	public void bootLoaderBrandFrameIsEchoedAsAProgramModeReply() throws IOException
	{
		byte[] frame = VCIApp.setBrandScanLoaderProtocol((byte) 2);
		assertEquals(frame.length, BitMaskingUtils.getShortValHiLo(new byte[] { frame[1], frame[2] }) + 5);
		assertTrue(BitMaskingUtils.verifyChecksum(frame));
		// The response length expected for a reply to this frame is 4 bytes.
		assertEquals(4, ResponseMsg.getResponseLength(frame));

		// The echo sets the top two bits of the frame's first byte and is followed by three more
		// bytes; the factory must read it as a ProgramModeResponse.
		ResponseMsg echo = ResponseMsg.ResponseFactory.getMessage(new byte[] { (byte) (frame[0] | 0xC0), 0, 0, 1 });
		assertTrue(echo instanceof ProgramModeResponse);
		assertTrue(echo.checkEcho(frame[0]));
	}
}
