/*
 * Checks three library pieces in one Robolectric test: VIN validation and model year, DTC display
 * strings in the J2012 and main/sub formats, and the metric and English values of a raw PID
 * reading.
 */
package com.belralix.leolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.database.dvdb.LeoMainSubDTC;
import com.belralix.leolibrary.database.dvdb.LeoStandardDTC;
import com.belralix.leolibrary.entities.PIDValue;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.leolibrary.utils.VINValidator;

import leo.LeoEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeoLibraryTest
{
	@Test
	public void j46VinCheckDigitAndYearDtcFormatsAndPidValues() throws Exception
	{
		assertTrue(VINValidator.validate("1FTFW1ET7EFA12345"));
		// This is the same VIN with only the check digit, the ninth character, changed from 7 to
		// 5.
		assertFalse(VINValidator.validate("1FTFW1ET5EFA12345"));
		// Position 7 is the letter E, so the tenth character, also E, is read in the later cycle
		// and gives 2014.
		assertEquals("2014", VINValidator.getYearFromVIN("1FTFW1ET7EFA12345"));

		assertEquals("P0300", new LeoStandardDTC(0x0300, LeoDTCDisplayFormat.J2012).getDisplayString());
		assertEquals("12-3", new LeoMainSubDTC(12, 3, LeoDTCDisplayFormat.HONDA_MAINSUB).getDisplayString());

		// Engine coolant at 0x7B reads 123 - 40 = 83 °C, which is 181.4 °F.
		PIDValues coolant = new PIDValues(LeoEngine.pidData(5, (byte) 0x7B));
		PIDValue metric = coolant.getValue(LeoConversionUnits.METRIC);
		PIDValue english = coolant.getValue(LeoConversionUnits.ENGLISH);
		assertEquals(83f, metric.getValue(), 0.01f);
		assertEquals("83", metric.getString().get());
		assertEquals(181.4f, english.getValue(), 0.01f);
		// The display string drops the fraction, so 181.4 shows as 181.
		assertEquals("181", english.getString().get());
	}
}
