/*
 * Pins how a standard DTC is rendered in each display format, and that standard and main/sub codes
 * each reject the other's format with INVALID_REQUEST.
 */
package com.belralix.leolibrary.database.dvdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

import org.junit.Test;

public class LeoStandardDTCTest
{
	@Test
	public void j2012LetterComesFromTheTwoTopBits() throws LeoException
	{
		// The top two bits pick the letter and the remaining bits are printed in hex: 0x4035 has
		// top bits 01, which gives C and 0035. Bits 10 give B, bits 11 give U, and bits 00 give P,
		// as in P0300.
		assertEquals("C0035", new LeoStandardDTC(0x4035, LeoDTCDisplayFormat.J2012).getDisplayString());
		assertEquals("B0001", new LeoStandardDTC(0x8001, LeoDTCDisplayFormat.J2012).getDisplayString());
		assertEquals("U0100", new LeoStandardDTC(0xC100, LeoDTCDisplayFormat.J2012).getDisplayString());
	}

	@Test
	public void decimalHexAndNoneFormats() throws LeoException
	{
		// 0x300 is 3 × 256 = 768.
		assertEquals("768", new LeoStandardDTC(0x300, LeoDTCDisplayFormat.DECIMAL).getDisplayString());
		assertEquals("4035", new LeoStandardDTC(0x4035, LeoDTCDisplayFormat.HEX).getDisplayString());
		// NONE prints dashes whatever the code.
		assertEquals("-----", new LeoStandardDTC(0x300, LeoDTCDisplayFormat.NONE).getDisplayString());
	}

	@Test
	public void standardAndMainSubCodesRefuseEachOthersFormat()
	{
		try
		{
			new LeoStandardDTC(0x300, LeoDTCDisplayFormat.HONDA_MAINSUB);
			fail();
		}
		catch (LeoException e)
		{
			assertEquals(LeoStatus.INVALID_REQUEST, e.getStatus());
		}
		try
		{
			new LeoMainSubDTC(12, 3, LeoDTCDisplayFormat.J2012);
			fail();
		}
		catch (LeoException e)
		{
			assertEquals(LeoStatus.INVALID_REQUEST, e.getStatus());
		}
	}
}
