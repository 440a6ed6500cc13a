package com.belralix.uscan.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsModule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/***************************************************************************************************************************************************/

/**
 * This class contains conversion helper methods.
 */
public class UScanConvert
{

	/**
	 * Convert a 4 digit year to a 2 digit year display (2014 to '14) and
	 * append the given details.
	 * 
	 * @param resources
	 * @param date
	 * @param detail
	 * @return the year display followed by the details
	 */
	public static String leoYearToTwoDigitYearDisplay(Resources resources, String date, String... detail)
	{
		// Only a value of exactly four characters is shortened: "2014" becomes "'14". Any other
		// length is kept as is.
		if (date.length() == 4)
			date = "\'".concat(date.substring(2));
		// The fallback name replaces a null detail. With no
		// details, nothing is appended.
		if (detail != null && detail.length == 1)
		{
			if (detail[0] == null)
			{
				date = date.concat(" ").concat(resources.getString(R.string.SID_TITLE_VEHICLE_NAME_FALLBACK));
			} else
				date = date.concat(" ").concat(detail[0]);
		} else if (detail != null)
		{
			for (String credential : detail)
			{
				date = date.concat(" ").concat(credential != null ? credential : resources.getString(R.string.SID_TITLE_VEHICLE_NAME_FALLBACK));
			}
		}
		return date;
	}

	/**
	 * Utility function for building a default vehicle name from a Leo model
	 * and its addenda.
	 * 
	 * @param resources
	 * @param model
	 *            The model value.
	 * @param addendum
	 *            Details appended to the model.
	 * @return The combined name, or the fallback vehicle name if there is no
	 *         model or the result is 'OBDII/EOBD'.
	 */
	public static String leoModelToDefaultName(Resources resources, String model, String... addendum)
	{
		// Null addenda are skipped. For Allstate, an "OBDII/EOBD" addendum is replaced by the
		// generic string.
		if (model != null)
		{
			if (addendum != null)
			{
				for (String detail : addendum)
				{
					if (detail != null)
					{
						if (AppConstants.SELECTEDBRAND == Brand.ALLSTATE && "OBDII/EOBD".compareToIgnoreCase(detail) == 0)
						{
							model = model.concat(" ").concat(resources.getString(R.string.generic));
						} else
							model = model.concat(" ").concat(detail);
					}
				}
			}
		} else
		{
			model = null;
		}
		// The fallback is also used when the whole result equals "OBDII/EOBD", for example a model
		// of "OBDII/EOBD" with no addenda, for any brand.
		if (model == null || "OBDII/EOBD".compareToIgnoreCase(model) == 0)
			model = resources.getString(R.string.SID_TITLE_VEHICLE_NAME_FALLBACK);
		return model;
	}

	/**
	 * Utility function for replacing all slashes, spaces and dashes in a string with
	 * underscores for appropriate display.
	 * 
	 * @param leoString
	 *            The string to convert.
	 * @return {@code String} Return <code>leoString</code> in lower case with no
	 *         slashes or dashes or spaces.
	 */
	public static String leoStringToResourceString(String leoString)
	{
		// The class matches slash, dash and space. "Body/Chassis - ABS" becomes
		// "body_chassis___abs".
		String regexAllowedInResourceNamesPattern = "[\\/\\- ]";
		String allowedResourceString = leoString.replaceAll(regexAllowedInResourceNamesPattern, "_");
		allowedResourceString = allowedResourceString.toLowerCase();
		return allowedResourceString;
	}
	
	/**
	 * Utility function for converting a Leo Date to "Last Scanned" display text.
	 * 
	 * @param performed Date 
	 *            Date to convert, in GMT
	 * @return the display text
	 */
	public static String leoDateToLastScannedDisplay (Resources resources, Date performed)
	{
		if( performed == null)
		{
			return resources.getString(R.string.SID_MSG_SCANNING);
		}
		Calendar lastScreenActivity = Calendar.getInstance();
		// The stored time is GMT, so it is shifted to local time before its fields are compared
		// with now.
		lastScreenActivity.setTimeInMillis(gmtDateToLocal(performed).getTime());
		Calendar currentDate = Calendar.getInstance();
		String format;
		
		// Within the same year the buckets use field differences, not elapsed time. 10:59 read at
		// 11:01 gives 1 in the hours-ago text.
		if(lastScreenActivity.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR))
		{
			if((currentDate.get(Calendar.DAY_OF_YEAR) - lastScreenActivity.get(Calendar.DAY_OF_YEAR)) == 0)
			{
				if((currentDate.get(Calendar.HOUR_OF_DAY) - lastScreenActivity.get(Calendar.HOUR_OF_DAY)) == 0)
				{
					// A difference of up to 2 minutes, including a negative one for a later
					// timestamp, shows the just-now text.
					if((currentDate.get(Calendar.MINUTE) - lastScreenActivity.get(Calendar.MINUTE)) <= 2)
					{
						format = resources.getString(R.string.SID_MSG_JUSTNOW);
					}
					else
					{
						format = Integer.toString((currentDate.get(Calendar.MINUTE) - lastScreenActivity.get(Calendar.MINUTE))) + " " + resources.getString(R.string.SID_MSG_MINUTES_AGO);
					}
				}
				else
				{
					format = Integer.toString((currentDate.get(Calendar.HOUR_OF_DAY) - lastScreenActivity.get(Calendar.HOUR_OF_DAY))) + " " + resources.getString(R.string.SID_MSG_HOURS_AGO);
				}
			}
			else
			{
				// "Yesterday" needs a day-of-year difference of 1 within the same year. Dec 31
				// seen on Jan 1 takes the other branches.
				if((currentDate.get(Calendar.DAY_OF_YEAR) - lastScreenActivity.get(Calendar.DAY_OF_YEAR)) == 1)
				{
					format = resources.getString(R.string.SID_MSG_YESTERDAY);
				}
				else
				{
					SimpleDateFormat sdf = new SimpleDateFormat(resources.getString(R.string.SID_FORMAT_LESSTHANEQUALTO365));
					format = sdf.format(lastScreenActivity.getTime());
				}
			}
		}
		else 
		{
			// Across years, whole elapsed days are used, with 86,400,000 ms per day. More than 365
			// selects the long format.
			if (((currentDate.getTimeInMillis() - lastScreenActivity.getTimeInMillis())/(1000*60*60*24)) > 365)
			{
				SimpleDateFormat sdf = new SimpleDateFormat(resources.getString(R.string.SID_FORMAT_GREATERTHAN365));
				format = sdf.format(lastScreenActivity.getTime());
			}
			else
			{
				SimpleDateFormat sdf = new SimpleDateFormat(resources.getString(R.string.SID_FORMAT_LESSTHANEQUALTO365));
				format = sdf.format(lastScreenActivity.getTime());
			}
		}
		return format;
	}

	/**
	 * Helper used to get resource path for presentation
	 * @param context
	 * @param resourceType
	 * @param baseName
	 * @param leo
	 */
	public static String resourceNameToResourcePath(Context context, String resourceType, String baseName, String leo) {
		// The result has the form "<package>:<type>/<name>". With leo "abs" and baseName "icon" it
		// becomes "<package>:drawable/abs_icon".
		String resourcePath = context.getPackageName() + ":" + resourceType + "/";
		
		if (null == leo || leo.length() == 0) {
			return resourcePath + baseName;
		}
		else {
			return resourcePath + leo + "_" + baseName;
		}		
	}
	
	/**
	 * Convenience method.
	 * 
	 * @param resources
	 * @param arrayId
	 * @return INTEGER resource array of id values
	 */
	public static int[] convertTypedArrayToIntArray(Resources resources, int arrayId) {
		TypedArray theArray = resources.obtainTypedArray(arrayId);
		int[] intArray = new int[theArray.length()];
		
		for (int i = 0; i < intArray.length; i++) {
			// Entries that are not resources yield 0.
			intArray[i] = theArray.getResourceId(i, 0);
		}
		// The TypedArray is recycled after all reads, so it must not be used afterwards.
		theArray.recycle();
		return intArray;
	}
	
	/**
	 * Convenience method.
	 * 
	 * @param resources
	 * @param arrayId
	 * @return STRING resource array of string values.
	 */
    public static String[] convertTypedArrayToStringArray(Resources resources, int arrayId) {
    	TypedArray theArray = resources.obtainTypedArray(arrayId);
    	String[] stringArray = new String[theArray.length()];
    	
    	for (int i = 0; i < stringArray.length; i++) {
    		stringArray[i] = theArray.getString(i);
    	}
    	theArray.recycle();
    	return stringArray;
    }

	/**
	 * Helper method to get the current date in GMT.
	 * 
	 * @return Date 
	 *            Current date in GMT
	 *      
	 */
	public static Date currentDateInGMT() {
		TimeZone tzCurrent = TimeZone.getDefault();
		
		// Only the raw zone offset is applied, without daylight saving. gmtDateToLocal and
		// localDateToGMT use the same offset, so the two round-trip exactly.
		Date currentTimeInGMT = new Date(System.currentTimeMillis() - tzCurrent.getRawOffset());
		return currentTimeInGMT;
	}
	
    /**
     * Use this helper method for converting GMT time to a local time when
     * displaying dates within the application.
     * 
     * @return {@code Date}
     *            Return a local {@code Date} representation of <code>gmtDate</code>.
     */
	public static Date gmtDateToLocal(Date gmtDate) {
		TimeZone tzCurrent = TimeZone.getDefault();
		Date localTime = new Date(gmtDate.getTime() + tzCurrent.getRawOffset());
		return localTime;
	}
	
    /**
     * Use this helper method to convert a local time to GMT.
     * 
     * @return {@code Date}
     *            Return a GMT {@code Date} representation of <code>localDate</code>.
     */
	public static Date localDateToGMT(Date localDate) {
		TimeZone tzCurrent = TimeZone.getDefault();
		Date gmtTime = new Date(localDate.getTime() - tzCurrent.getRawOffset());
		return gmtTime;
	}

	/**
	 * Convenience method to return the Leo vehicle module for the id of the
	 * given diagnostics module.
	 * 
	 * @param module
	 */
	public static LeoVehicleModule diagnosticsModuleToLeoVehicleModule(DiagnosticsModule module) {
		return LeoVehicleModule.valueOf(module.getId());
	}

	/**
	 * Returns a float value with certain digits of precision.
	 * 
	 * @param value Float
	 * @param digits int
	 * @return float value with certain precision.
	 */
	public static float formatFloatToPresicion(float value, int digits) {
		// With value 3.14159 and 2 digits, 314.159 rounds to 314, giving 3.14. Math.round(float)
		// returns an int, so value * 10^digits must fit in an int.
		double precision = Math.pow(10, digits);
		
		return (float) (Math.round((float) (value * precision)) / precision);
	}

	/**
	 * Formats an passed number as an integer if there are no significant decimal places,
	 * otherwise formats to float. All values display with dot for decimal separator.
	 * @param number
	 */
	public static String formatNumberAsDecimalInteger(Number number) {
		// A value of 5.0 gives "5" and 2.5 gives "2.5". Locale.US keeps the dot in both branches.
		int integerValue = number.intValue();

		if (number.doubleValue() == integerValue) {
			return String.format(Locale.US, "%d", integerValue);
		}
		else {
			return String.format(Locale.US, "%s", number.floatValue());
		}
	}
}
