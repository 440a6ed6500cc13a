package com.belralix.uscan.util;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class StringUtils {
	
	/**
	 * 
	 * @param num
	 * @return true if the given string only represents an Integer.
	 */
	public static boolean isNumericOnly(String num) {
		// Only ASCII digits pass, so signs, spaces and decimal points are rejected. An empty
		// string passes the pattern but fails the parse below. A null argument throws from
		// matches().
		if (!num.matches("^[0-9]*$"))
			return false;
		// The parse rejects digit strings too large for an int, such as "3000000000", which the
		// pattern alone would accept.
		try {
			@SuppressWarnings("unused")
			int integer = Integer.parseInt(num);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * @param mileage
	 * @return true if the mileage string is a valid integer and within range of 0 - 500,000
	 */
	public static boolean isValidMileage (String mileage) {
		// Null or empty input counts as valid because the mileage is treated as not entered.
		if (mileage != null && mileage.length() != 0) {
			if (!isNumericOnly(mileage))
				return false;
			else	{
				// This parse cannot throw, because isNumericOnly has already parsed the same
				// string.
				int  mileageInt = Integer.parseInt(mileage);
				return mileageInt >= 0 && mileageInt <= 500000;			
			}
		}
		return true;
	}
	
	/**
	 * 
	 * @param alphaNum
	 * @return true if the string contains only letters and digits
	 */
	public static boolean isAlphaNumericOnly(String alphaNum) {
		return alphaNum.matches("^[a-zA-Z0-9]*$");
	}
	
	/**
	 * @param mileage
	 * @return string properly formatted for display of mileage
	 */
	public static String formatMileage (int mileage) {
		// For example, 123456 becomes "123,456", using the default locale's grouping separator.
		DecimalFormat formatter = new DecimalFormat("#,###");
		return formatter.format(mileage);
	}
	
	/**
	 * 
	 * @param mileage
	 * @return string in source language for display of mileage for service goal
	 */
	public static String formatAndAbbreviateMiles(int mileage) {
		String regularFormat = "";
		
		// Values below 1000 are shown in full: 950 becomes "950".
		if (mileage < 1000)
			return String.valueOf(mileage);
		
		float thousandsOfMiles = (float) mileage/ (float) 1000;
		
		// Whole thousands drop the decimal (5000 becomes "5K"). Others keep one rounded decimal
		// (7500 becomes "7.5K", 1234 becomes "1.2K").
		if (thousandsOfMiles == Math.ceil(thousandsOfMiles)) {
			regularFormat = String.valueOf((int) thousandsOfMiles) + "K";
		}
		else	{
			DecimalFormat formatter = new DecimalFormat("#.0");		
			regularFormat = formatter.format(thousandsOfMiles) + "K";
		}
		
		return regularFormat;
	}
	
	/**
	 * 
	 * @param months
	 * @return string in source language for display of number of months for service goal
	 */
	public static String formatMonths(float months) {
		String regularFormat = "";
		
		// Whole values print without a decimal (6.0 becomes "6"). With "#.0" there is no leading
		// zero, so 0.5 becomes ".5".
		if (months == Math.ceil(months)) {
			regularFormat = String.valueOf((int) months);
		}
		else {
			DecimalFormat formatter = new DecimalFormat("#.0");
			regularFormat = formatter.format(months);
		}
		
		return regularFormat;		
	}
	
	/**
	 * 
	 * @param date
	 * @return string in source language for display of service date.
	 */
	public static String formatServiceDate(Date date) {
		SimpleDateFormat formatDate = new SimpleDateFormat("MMM dd yyyy");
		return formatDate.format(date);
	}
	
	/**
	 * 
	 * @param context
	 * @param entry
	 * @return string in source language for display for text for a service plan
	 */
	public static String formatServiceFrequencyText (Context context, ServicePlanEntry entry) {
		return formatServiceFrequencyText(context, entry.getIntervalMiles(), entry.getIntervalMonths(), entry.getFrequencyCode());
	}
	
	/**
	 * 
	 * @param context
	 * @param miles
	 * @param months
	 * @param freqCode
	 * @return string in source language for display of frequency for a service plan
	 */
	public static String formatServiceFrequencyText (Context context, int miles, float months, String freqCode) {
		// Branch order matters: both intervals, then the "I" code with months, then months alone,
		// otherwise miles. freqCode must be non-null when months is nonzero and miles is zero.
		if (months != 0 && miles != 0) {
			return String.format(context.getString(R.string.service_every_months_or_miles), formatMonths(months), formatAndAbbreviateMiles(miles));
		}
		else if (months != 0 && "I".compareToIgnoreCase(freqCode) == 0) {
			return String.format(context.getString(R.string.service_every_months_or_light), formatMonths(months));						
		}
		else if (months != 0) {
			return String.format(context.getString(R.string.service_every_months), formatMonths(months));			
		}
		else {
			return String.format(context.getString(R.string.service_every_miles), formatAndAbbreviateMiles(miles));
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param group
	 * @return string in source language for display for a service group.
	 */
	public static String formatServiceNextDueText(Context context, ServicePlanGroup group) {	
		// The group's first entry decides the format, so the group needs at least one entry. The
		// date text uses the group's date, not the entry's.
		if (group.get(0).getBasedOnMileage()) {
			return formatServiceNextDueText(context, group.get(0));
		}
		else	{
			return String.format(context.getString(R.string.service_due_on_date), StringUtils.formatServiceDate(group.getDate()));			
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param serviceEntry
	 * @return string in source language for display of the next due goal for a service preview entry.
	 */
	public static String formatServiceNextDueText(Context context, ServicePlanEntry serviceEntry) {
		if (serviceEntry.getBasedOnMileage()) {
			return String.format(context.getString(R.string.service_due_at_miles), formatAndAbbreviateMiles(serviceEntry.getMileage()));
		}
		else {
			return String.format(context.getString(R.string.service_due_on_date), StringUtils.formatServiceDate(serviceEntry.getDate()));
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param serviceEntry
	 * @return string in source language for display of service entry description within a service group.
	 */
	public static String getServiceDescription(Context context, ServicePlanEntry serviceEntry) {
		// Oil change is tested first, so an entry flagged as both shows the oil change text.
		if (serviceEntry.isOilChange())	{
			return context.getString(R.string.service_oil_change);
		}	else if (serviceEntry.isTireRotation())	{
			return context.getString(R.string.service_rotate_tires);
		}
		return serviceEntry.getDescription();
	}
	
	/**
	 * Function to return a basic name value pair with filtered values of basic name value pair.
	 * @param context 
	 * @param keyValue
	 */
	public static BasicNameValuePair filterPairValue(Context context, BasicNameValuePair keyValue) {
		// The match is case-insensitive and applies only to the Allstate brand. Otherwise the same
		// pair instance is returned.
		if(AppConstants.SELECTEDBRAND == Brand.ALLSTATE && "OBDII/EOBD".compareToIgnoreCase(keyValue.getValue()) == 0) {
			return new BasicNameValuePair(keyValue.getName(), context.getString(R.string.generic));
		}else {
			return keyValue;
		}
		
	}
	
	/**
	 * Function to return a list of the Step values replacing the step which has the value 'OBDII/EOBD'
	 * with the generic_no_maintenance string for Allstate brand
	 * @param context
	 * @param step
	 */
	public static List<String> replaceObdiiSteps(Context context, VehicleSelectionQuery.Step step) {
		List<String> listValues = new ArrayList<String>();
		// This uses generic_no_maintenance rather than generic. Output keeps the input order, with
		// one element per value.
		String generic = context.getString(R.string.generic_no_maintenance);
		for (String value : step.values) {
			if (AppConstants.SELECTEDBRAND == Brand.ALLSTATE && value.compareToIgnoreCase("OBDII/EOBD") == 0) {
                value = generic;
            } 
           listValues.add(value);
        }
		return listValues;
	}
}
