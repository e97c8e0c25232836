/*
 * Maps a Calendar's day of week to a three-letter upper-case English label.
 */
package com.belvirel.Helper.Parser;

import java.util.Calendar;

public class DateHelper {
	public static String getDayofWeek(Calendar c){
		String result = "";

		// Only the field value matters, so locale and first-day-of-week settings do not change the
		// label.
		switch(c.get(Calendar.DAY_OF_WEEK)){
			case Calendar.SUNDAY :
				result = "SUN";
				break;
			case Calendar.MONDAY :
				result = "MON";
				break;
			case Calendar.TUESDAY :
				result = "TUE";
				break;
			case Calendar.WEDNESDAY :
				result = "WED";
				break;
			case Calendar.THURSDAY :
				result = "THU";
				break;
			case Calendar.FRIDAY :
				result = "FRI";
				break;
			case Calendar.SATURDAY :
				result = "SAT";
				break;
			// The seven cases cover every day-of-week value, so the default returns the text
			// "NULL", never a null reference.
			default :
				result = "NULL";
				break;
		}

		return result;
	}
}
