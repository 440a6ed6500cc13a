/*
 * Static helpers for pausing, checking date ages against the system clock, logging a separator
 * line and copying array prefixes or ranges; BitMaskingUtils.toHexString trims its hex buffer with
 * the char copyOfArray.
 */
package com.belralix.leolibrary.utils;

import android.util.Log;

import java.util.Date;

public class Utils
{
	public static void chill(int duration)
	{
		try
		{
			// Any throwable, including an interruption, is swallowed, so callers cannot tell
			// whether the full duration elapsed.
			Thread.sleep(duration);
		}
		catch (Throwable t)
		{
		}
	}


	public static boolean isMoreThanADayAgo(Date then)
	{
		long millisInADay = 60 * 60 * 24 * 1000;
		return (then.getTime() < (System.currentTimeMillis() - millisInADay));
	}


	public static double weeksSinceDate(Date then)
	{
		long millisInAWeek = 60 * 60 * 24 * 1000 * 7;
		long now = System.currentTimeMillis();
		double ret = 0.0;

		if(then.getTime() < now)
		{
			// Long division keeps only whole weeks, e.g. ten days gives 1.0.
			ret = (now - then.getTime()) / millisInAWeek;

			if(ret < 1)
			{
				ret = 0;
			}
		}

		return ret;
	}


	public static void logSeparator()
	{
		StringBuffer sb = new StringBuffer(80);
		for(int i = 0; i < 80; i++)
		{
			sb.append('*');
		}

		Log.i("", sb.toString());
	}


	public static byte[] copyOfArray(byte[] src, int end)
	{
		byte[] ret = new byte[end];
		System.arraycopy(src, 0, ret, 0, end);
		return ret;
	}


	public static char[] copyOfArray(char[] src, int end)
	{
		char[] ret = new char[end];
		System.arraycopy(src, 0, ret, 0, end);

		return ret;
	}


	public static byte[] copyOfRange(byte[] src, int start, int end)
	{
		// Bytes past the end of src are left as zero in the result
		int srcLen = src.length;
		int newLen = end - start;
		// For src length 4, start 2, end 6, two bytes are copied and the last two stay zero.
		int toCopy = Math.min(newLen, srcLen - start);
		byte[] range = new byte[newLen];
		System.arraycopy(src, start, range, 0, toCopy);
		return range;
	}
}
