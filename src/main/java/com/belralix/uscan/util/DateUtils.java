package com.belralix.uscan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The current time as text: for file names, and as an XML Schema dateTime in UTC.
 */
public class DateUtils {

	public static String getNowAsString() {
		return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
	}

	public static String getNowAsXsdDateTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
