package com.belralix.leolibrary.utils;

import java.util.HashMap;
import java.util.Map;

public class VINValidator
{
	public static final int VINLength = 17;

	/**
	 * Weight per VIN position. The check character at index 8 weighs 0, so it never affects the
	 * sum.
	 */
	private static int[] digitWeight = { 8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2 };
	private static Map<Character, Integer> transliterateMap = new HashMap<Character, Integer>(35); // Corresponding Values based upon FMVSS 115 Standard
	private static Map<Character, String> pre2010Years = new HashMap<Character, String>(35);   // Model years used when the 7th character of the VIN is a digit
	private static Map<Character, String> gteq2010Years = new HashMap<Character, String>(35); // Model years used when the 7th character of the VIN is a letter

	static
	{
		transliterateMap.put('A', 1);
		transliterateMap.put('B', 2);
		transliterateMap.put('C', 3);
		transliterateMap.put('D', 4);
		transliterateMap.put('E', 5);
		transliterateMap.put('F', 6);
		transliterateMap.put('G', 7);
		transliterateMap.put('H', 8);
		// 'I' illegal
		transliterateMap.put('J', 1);
		transliterateMap.put('K', 2);
		transliterateMap.put('L', 3);
		transliterateMap.put('M', 4);
		transliterateMap.put('N', 5);
		// "O" illegal
		transliterateMap.put('P', 7);
		// "Q" illegal
		transliterateMap.put('R', 9);
		transliterateMap.put('S', 2);
		transliterateMap.put('T', 3);
		transliterateMap.put('U', 4);
		transliterateMap.put('V', 5);
		transliterateMap.put('W', 6);
		transliterateMap.put('X', 7);
		transliterateMap.put('Y', 8);
		transliterateMap.put('Z', 9);
		transliterateMap.put('1', 1);
		transliterateMap.put('2', 2);
		transliterateMap.put('3', 3);
		transliterateMap.put('4', 4);
		transliterateMap.put('5', 5);
		transliterateMap.put('6', 6);
		transliterateMap.put('7', 7);
		transliterateMap.put('8', 8);
		transliterateMap.put('9', 9);
		transliterateMap.put('0', 0 );

		/* The model year code in VIN position 10 repeats in two consecutive
		 * 30-year cycles (1980-2009 and 2010-2039). Whether the 7th
		 * character of the VIN is a digit or a letter decides which cycle
		 * applies.
		 */
		pre2010Years.put('A', "1980");
		pre2010Years.put('B', "1981");
		pre2010Years.put('C', "1982");
		pre2010Years.put('D', "1983");
		pre2010Years.put('E', "1984");
		pre2010Years.put('F', "1985");
		pre2010Years.put('G', "1986");
		pre2010Years.put('H', "1987");
		pre2010Years.put('J', "1988");
		pre2010Years.put('K', "1989");
		pre2010Years.put('L', "1990");
		pre2010Years.put('M', "1991");
		pre2010Years.put('N', "1992");
		pre2010Years.put('P', "1993");
		pre2010Years.put('R', "1994");
		pre2010Years.put('S', "1995");
		pre2010Years.put('T', "1996");
		// U is Illegal
		pre2010Years.put('V', "1997");
		pre2010Years.put('W', "1998");
		pre2010Years.put('X', "1999");
		pre2010Years.put('Y', "2000");
		pre2010Years.put('1', "2001");
		pre2010Years.put('2', "2002");
		pre2010Years.put('3', "2003");
		pre2010Years.put('4', "2004");
		pre2010Years.put('5', "2005");
		pre2010Years.put('6', "2006");
		pre2010Years.put('7', "2007");
		pre2010Years.put('8', "2008");
		pre2010Years.put('9', "2009");

		gteq2010Years.put('A', "2010");
		gteq2010Years.put('B', "2011");
		gteq2010Years.put('C', "2012");
		gteq2010Years.put('D', "2013");
		gteq2010Years.put('E', "2014");
		gteq2010Years.put('F', "2015");
		gteq2010Years.put('G', "2016");
		gteq2010Years.put('H', "2017");
		gteq2010Years.put('J', "2018");
		gteq2010Years.put('K', "2019");
		gteq2010Years.put('L', "2020");
		gteq2010Years.put('M', "2021");
		gteq2010Years.put('N', "2022");
		gteq2010Years.put('P', "2023");
		gteq2010Years.put('R', "2024");
		gteq2010Years.put('S', "2025");
		gteq2010Years.put('T', "2026");
		// U is Illegal
		gteq2010Years.put('V', "2027");
		gteq2010Years.put('W', "2028");
		gteq2010Years.put('X', "2029");
		gteq2010Years.put('Y', "2030");
		gteq2010Years.put('1', "2031");
		gteq2010Years.put('2', "2032");
		gteq2010Years.put('3', "2033");
		gteq2010Years.put('4', "2034");
		gteq2010Years.put('5', "2035");
		gteq2010Years.put('6', "2036");
		gteq2010Years.put('7', "2037");
		gteq2010Years.put('8', "2038");
		gteq2010Years.put('9', "2039");
	}


	/**
	 * A null vin throws NullPointerException. Lower-case VINs are rejected rather than converted.
	 */
	public static boolean validate(String vin)
	{
		/* A VIN is 17 upper-case alphanumeric characters and
		 * never contains the illegal characters I, O and Q.
		 */
		if (!vin.equals(vin.toUpperCase()) ||
		    !isAlphaNumericOnly(vin) ||
		     vin.length() != VINLength ||
		     vin.indexOf('I') != -1 ||
		     vin.indexOf('O') != -1 ||
		     vin.indexOf('Q') != -1)
		{
			return false;
		}

		int sumOfProducts = 0;
		char ch;
		int check; // Value of the check digit in position 9
		int mod; // Calculated checksum for comparison

		// Calculate checksum
		for (int i = 0; i < VINLength; ++i)
		{
			ch = vin.charAt(i);
			sumOfProducts += getValue(ch, false) * digitWeight[i];
		}

		ch = vin.charAt(8);
		check = getValue(ch, true);
		// Check character X stands for 10. Example: a sum of 351 gives 351 % 11 = 10, which only X
		// matches.
		mod = sumOfProducts % 11;

		return check == mod;
	}


	/**
	 * Short-cut way of getting the model year from a VIN.
	 */
	public static String getYearFromVIN(String vin)
	{
		// This calc really only works with legitimate VINs.. but instead of calling
		// validate here, we just don't bother
		vin = vin.toUpperCase();
		// Strings shorter than 10 characters throw StringIndexOutOfBoundsException. A 10th
		// character that is in neither table, such as U, Z or 0, returns null. Upper-casing first
		// lets lower-case VINs resolve.
		Character seventhChar = vin.charAt(6);
		Character modelYear = vin.charAt(9);

		if(Character.isDigit(seventhChar))
		{
			return pre2010Years.get(modelYear);
		}
		else
		{
			return gteq2010Years.get(modelYear);
		}
	}


	private static int getValue(char ch, boolean isCheckDigitPosition)
	{
		if (isCheckDigitPosition) // Do not do lookup if calculating for position 9
		{
			if(ch == 'X')
			{
				return 10;
			}
			else
			{
				return Character.getNumericValue(ch);
			}
		}
		else // Other positions, use the transliteration table
		{
			// validate has already rejected lower case, I, O, Q and non-alphanumerics, so every
			// remaining character is a key here and the unboxing never meets null.
			return transliterateMap.get(ch);
		}
	}


	private static boolean isAlphaNumericOnly(String vin)
	{
		// An empty string also matches, but validate's length check rejects it.
		return vin.matches("^[a-zA-Z0-9]*$");
	}
}
