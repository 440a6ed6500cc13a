package com.belralix.leolibrary.utils;

import java.util.Locale;

public class BitMaskingUtils
{
	/**
	 * This is a compile-time constant true, so the parameter checks always run. The verify helpers
	 * either throw or return true.
	 */
	private static final boolean sanity = true;

	/**
	 * Serial check digits weigh the lowest decimal digit by 35 and each higher digit by 10 more:
	 * 35, 45, 55 and so on.
	 */
	private static final int CHECK_DIGIT_WEIGHT = 35;
	private static final int CHECK_DIGIT_INCREMENT = 10;

	private BitMaskingUtils()
	{
	}


	/**
	 * This little ditty converts a 16 bit short into a big-endian array of
	 * bytes (byte array).
	 * <p>
	 *
	 * Assume the original input integer's 16 bits are as follows:
	 * <p>
	 *
	 * &lt;High Byte&gt;: h0, h1, h2, h3, h4, h5, h6, h7<br>
	 * &lt;Low Byte&gt;:  l0, l1, l2, l3, l4, l5, l6, l7<br>
	 * <p>
	 *
	 * The output array will have two elements, with the following bit masking:
	 * <p>
	 *
	 * [0]: h0, h1, h2, h3, h4, h5, h6, h7<br>
	 * [1]: l0, l1, l2, l3, l4, l5, l6, l7<br>
	 *
	 * @param x the short to be converted to a byte array
	 * @return a byte array representation of the converted short (high byte first)
	 */
	public static byte[] getBytesHiLo(short x)
	{
		// Shifting a negative short sign-extends it, but each byte cast keeps only the low 8 bits.
		// For example, 0x1234 gives {0x12, 0x34} and -2 gives {0xFF, 0xFE}.
		return new byte[]{ (byte)(x >> 8), (byte)(x) };
	}


	/**
	 * This converts a 32 bit int into a big-endian array of bytes (byte array).
	 * <p>
	 *
	 * Assume the original input integer's 32 bits are as follows:
	 * <p>
	 *
	 * &lt;High ... Low Byte&gt;: h0,h1,h2,h3,h4,h5,h6,h7 i0,i1,i2,i3,i4,i5,i6,i7 j0,j1,j2,j3,j4,j5,j6,j7 k0,k1,k2,k3,k4,k5,k6,k7<br>
	 * <p>
	 *
	 * The output array will have four elements, with the following bit
	 * masking:
	 * <p>
	 *
	 * [0]: h0,h1,h2,h3,h4,h5,h6,h7<br>
	 * [1]: i0,i1,i2,i3,i4,i5,i6,i7<br>
	 * [2]: j0,j1,j2,j3,j4,j5,j6,j7<br>
	 * [3]: k0,k1,k2,k3,k4,k5,k6,k7<br>
	 *
	 * @param x the int to be converted to a byte array
	 * @return a byte array representation of the converted int
	 */
	public static byte[] getBytesHiLo(int x)
	{
		return new byte[]{ (byte)(x >> 24), (byte)(x >> 16), (byte)(x >> 8), (byte)(x) };
	}


	/**
	 * This converts a 16 bit short into a little-endian array of bytes (byte array).
	 * <p>
	 *
	 * Assume the original input integer's 16 bits are as follows:
	 * <p>
	 *
	 * &lt;High Byte&gt;: h0, h1, h2, h3, h4, h5, h6, h7<br>
	 * &lt;Low Byte&gt;:  l0, l1, l2, l3, l4, l5, l6, l7<br>
	 * <p>
	 *
	 * The output array will have four elements, with the following bit
	 * masking (the last two elements stay zero):
	 * <p>
	 *
	 * [0]: l0, l1, l2, l3, l4, l5, l6, l7<br>
	 * [1]: h0, h1, h2, h3, h4, h5, h6, h7<br>
	 * [2]: 0<br>
	 * [3]: 0<br>
	 *
	 * @param x short to be converted to a byte array
	 * @return a little-endian byte array representation of the converted short
	 */
	public static byte[] getBytesLoHi(short x)
	{
		byte[] tempInc = new byte[4];

		tempInc[0] = (byte)(x);
		tempInc[1] = (byte)(x >> 8);

		return tempInc;
	}


	/**
	 * This converts a 32 bit integer into a little-endian array of bytes
	 * (byte array).
	 * <p>
	 *
	 * Assume the original input integer's 32 bits are as follows:
	 * <p>
	 *
	 * &lt;High ... Low Byte&gt;: h0,h1,h2,h3,h4,h5,h6,h7 i0,i1,i2,i3,i4,i5,i6,i7 j0,j1,j2,j3,j4,j5,j6,j7 k0,k1,k2,k3,k4,k5,k6,k7<br>
	 * <p>
	 *
	 * The output array will have four elements, with the following byte mask:
	 * <p>
	 *
	 * [0]: k0,k1,k2,k3,k4,k5,k6,k7<br>
	 * [1]: j0,j1,j2,j3,j4,j5,j6,j7<br>
	 * [2]: i0,i1,i2,i3,i4,i5,i6,i7<br>
	 * [3]: h0,h1,h2,h3,h4,h5,h6,h7<br>
	 *
	 * @param x the int to be converted to a byte array
	 * @return a byte array representation of the converted int
	 */
	public static byte[] getBytesLoHi(int x)
	{
		return new byte[]{ (byte)x, (byte)(x >> 8), (byte)(x >> 16), (byte)(x >> 24) };
	}


	/**
	 * This converts an array of bytes into a <code>short</code>.
	 * <p>
	 *
	 * This short conversion assumes that the original array is formatted
	 * big-endian format, with the following byte mask:
	 * <ul>
	 * [0]: h0, h1, h2, h3, h4, h5, h6, h7,
	 * [1]: l0, l1, l2, l3, l4, l5, l6, l7
	 * </ul>
	 *
	 * Throws a RuntimeException if the array is null or shorter than two bytes.
	 *
	 * @param x a byte array presumably containing a short
	 * @return returns the short representation of the conversion process
	 */
	public static short getShortValHiLo(byte[] x)
	{
		if (verifyByteArrayParams(x, 2))
		{
			// Masking with 0xFF stops negative bytes from sign-extending. For example, {0xFF,
			// 0xFE} gives 0xFFFE, which the cast turns into -2.
			return (short) ((x[1] & 0xFF) + ((x[0] & 0xFF) << 8));
		}

		return -1;
	}


	/**
	 * This converts an array of bytes into an integer.
	 * <p>
	 *
	 * This integer conversion assumes that the original array is formatted as
	 * big-endian, with the following byte mask:
	 * <p>
	 * <ul>
	 * [0]: h0,h1,h2,h3,h4,h5,h6,h7,<br>
	 * [1]: i0,i1,i2,i3,i4,i5,i6,i7,<br>
	 * [2]: j0,j1,j2,j3,j4,j5,j6,j7,<br>
	 * [3]: k0,k1,k2,k3,k4,k5,k6,k7<br>
	 * </ul>
	 * <p>
	 *
	 * Throws a RuntimeException if the array is null or shorter than four bytes.
	 *
	 * @param x a byte array presumably containing an int
	 * @return returns the int representation of the conversion process
	 */
	public static int getIntValHiLo(byte[] x)
	{
		if (verifyByteArrayParams(x, 4))
		{
			// Without the 0xFF masks, a byte of 0x80 or more would subtract instead of add. {0, 0,
			// 0x01, 0x80} gives 384 here but would give 128 unmasked. A first byte of 0x80 or more
			// yields a negative int.
			return (x[3] & 0xFF) + ((x[2] & 0xFF) << 8) + ((x[1] & 0xFF) << 16) + ((x[0] & 0xFF) << 24);
		}

		return -1;
	}


	/**
	 * Appends two decimal check digits (0 to 98) to the serial number. Example: 123 has digits 3,
	 * 2, 1 weighted 35, 45, 55, so the sum is 105 + 90 + 55 = 250, 250 % 99 = 52, and the result
	 * is 12352. Zero or negative input skips the loop and only gets 00 appended. Inputs of
	 * 21474836 or more can overflow int.
	 */
	public static int getSerialNumberWithCheckDigits(int unformattedSerialNumber)
	{
		int sum = 0;
		int weight = CHECK_DIGIT_WEIGHT;
		int remaining = unformattedSerialNumber;

		while (remaining > 0)
		{
			sum += (remaining % 10) * weight;
			remaining  /= 10;
			weight += CHECK_DIGIT_INCREMENT;
		}

		return (unformattedSerialNumber * 100) + (sum % 99);
	}


	/**
	 * Pads to at least eight characters, so 12352 becomes "00012352". Longer values come back
	 * unchanged. A negative value keeps its sign in front, so -5 becomes "-0000005".
	 */
	public static String getFormattedSerialNumber(int val)
	{
		String tmp = Integer.toString(val);

		if (tmp.length() < 8)
		{// pad with leading zeros to 8 characters
			tmp = String.format(Locale.US, "%08d", val);
		}

		return tmp;
	}


	/**
	 * Calculates a checksum as the sum of the unsigned bytes in the given
	 * range, truncated to 16 bits.
	 *
	 * @param b byte array containing the data
	 * @param ofs offset to start calculating the checksum
	 * @param len length of data section
	 * @return checksum
	 */
	public static short getSimpleChecksum16(byte[] b, int ofs, int len)
	{
		// Throws on a null array or a range outside the array. An empty range sums to 0.
		verifyByteArrayParams(b, ofs, len);

		int i;
		int acc = 0;

		for (i = ofs; i < ofs + len; i++)
		{
			acc += b[i] & 0xff;
		}

		// The cast keeps the low 16 bits. For example, 300 bytes of 0xFF sum to 76500, which
		// becomes 10964 (76500 - 65536). Sums with bit 15 set come out negative.
		return (short) acc;
	}


	/**
	 * This is the same sum as getSimpleChecksum16 but without truncation. The int accumulator only
	 * wraps after about 8.4 million bytes of 0xFF.
	 */
	public static int getSimpleChecksum32(byte[] b, int ofs, int len)
	{
		verifyByteArrayParams(b, ofs, len);

		int i;
		int acc = 0;

		for (i = ofs; i < ofs + len; i++)
		{
			acc += b[i] & 0xff;
		}

		return acc;
	}


	/**
	 * Throws on any bad range and otherwise returns true. ofs equal to b.length is accepted when
	 * len is 0, so an empty range at the end of the array passes.
	 */
	private static boolean verifyByteArrayParams(byte[] b, int ofs, int len)
	{
		if (sanity)
		{
			if (b == null)
			{
				throw new RuntimeException("BitMaskingUtils: null byte array");
			}
			else if (ofs < 0 || ofs > b.length)
			{
				throw new RuntimeException("BitMaskingUtils: bad parameter - bad offset: " + ofs);
			}
			else if (len < 0 || ofs + len > b.length)
			{
				throw new RuntimeException("BitMaskingUtils: bad parameter - bad length: " + len);
			}
		}

		return true;
	}


	/**
	 * This is only a lower bound: longer arrays pass, and callers ignore the bytes past minLen.
	 */
	private static boolean verifyByteArrayParams(byte[] x, int minLen)
	{
		if (sanity)
		{
			if (x == null)
			{
				throw new RuntimeException("BitMaskingUtils: bad parameter - null byte array");
			}
			else if (x.length < minLen)
			{
				throw new RuntimeException("BitMaskingUtils: bad parameter - invalid array length");
			}
		}
		return true;
	}


	/**
	 * Calculates 16Bit-checksum for the stream of bytes that is then appended
	 * to the original (raw) byte array, high byte first.
	 *
	 * @param inbuf raw byte array
	 * @return data byte array with a checksum appended to the original data,
	 * or null if the input is null
	 */
	public static byte[] calculateAndAppendChecksum(byte[] inbuf)
	{
		if (inbuf == null)
		{
			return null;
		}

		byte[] tempInc = new byte[inbuf.length + 2];
		// The checksum covers only the original data. It goes into the last two bytes high byte
		// first, which is the layout verifyChecksum reads back. An empty input yields {0, 0}.
		byte[] tempReversed = getBytesHiLo(getSimpleChecksum16(inbuf, 0, inbuf.length));

		System.arraycopy(inbuf, 0, tempInc, 0, inbuf.length);
		System.arraycopy(tempReversed, 0, tempInc, tempInc.length - 2, 2);

		return tempInc;
	}


	/**
	 * Verifies the 16Bit-checksum that was appended to the original (raw)
	 * byte array.
	 *
	 * @param bChksumVerify byte array of data with a checksum appended
	 * @return true if the appended checksum matches the one calculated
	 * over the data
	 */
	public static boolean verifyChecksum(byte[] bChksumVerify)
	{
		// Both sides are shorts built from the same 16 bits, so checksums of 0x8000 and above
		// still compare equal. Arrays shorter than two bytes throw because the data length goes
		// negative, and a null array throws NullPointerException.
		return getSimpleChecksum16(bChksumVerify, 0, bChksumVerify.length - 2) ==
		           getShortValHiLo(new byte[]{ bChksumVerify[bChksumVerify.length - 2],
		                                       bChksumVerify[bChksumVerify.length - 1] });
	}


	/**
	 * Converts a byte array into a string of upper-case hex digits. Unless
	 * <code>toDebug</code> is set, only the first 30 and the last 19 bytes
	 * are included.
	 *
	 * @param inbuf byte array containing the data
	 * @param toDebug whether all bytes should be included
	 * @return the hex digit values of the data
	 */
	public static String toHexString(byte[] inbuf, boolean toDebug)
	{
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
				             '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] inc = new char[(inbuf.length * 2) + 4];
		int buffPtr = 0;

		for (int i = 0; i < inbuf.length; i++)
		{
			// Without toDebug, indexes 0-29 and the last 19 bytes are kept, so arrays of 49 bytes
			// or fewer print whole. A 100-byte array prints indexes 0-29 and 81-99 as 98
			// characters, with nothing marking the gap.
			if ((i < 30) || (i > (inbuf.length - 20)) || toDebug)
			{
				int k = inbuf[i] & 0xff;
				inc[buffPtr++] = hexDigits[k / 16];
				inc[buffPtr++] = hexDigits[k % 16];
			}
		}

		return new String(Utils.copyOfArray(inc, buffPtr));
	}


	// Keeps only the lowest 'bits' bits of inValue,
	// e.g. inValue = 0xDEADBEEF, bits = 12 gives 0xEEF
	public static int extractValueOfFirstNBits(int inValue, int bits)
	{
		// Java uses only the low 5 bits of a shift count. So bits = 32 shifts by 0 and returns 0,
		// not inValue; bits = 0 also returns 0.
		int mask = 0xFFFFFFFF << bits;
		return (inValue & ~mask);
	}


	public static boolean isBitZero(int number, int bitPos)
	{
		// bitPos 0 is the least significant bit, and the shift takes bitPos modulo 32.
		return ((number & (1 << bitPos)) == 0);
	}
}
