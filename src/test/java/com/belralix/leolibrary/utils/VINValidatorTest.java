/*
 * Pins the VIN validator's refusals, the X check digit and how the year cycle is chosen.
 */
package com.belralix.leolibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VINValidatorTest
{
	@Test
	public void refusesLowerCaseIllegalLettersAndWrongLength()
	{
		assertFalse(VINValidator.validate("1ftfw1et7efa12345"));
		assertFalse(VINValidator.validate("1FTFW1ET7EFA1234O"));
		assertFalse(VINValidator.validate("1FTFW1ET7EFA1234"));
	}

	@Test
	public void checkDigitXStandsForTen()
	{
		assertTrue(VINValidator.validate("2HGFC2F5XGH123456"));
	}

	@Test
	public void aDigitInPosition7PicksTheCycleBefore2010()
	{
		// Position 7 of the first VIN is the digit 2, so T gives 1996; the second VIN has the
		// letter E there, so T means 2026.
		assertEquals("1996", VINValidator.getYearFromVIN("1FALP52U9TA303269"));
		assertEquals("2026", VINValidator.getYearFromVIN("1FTFW1ET7TFA12345"));
	}
}
