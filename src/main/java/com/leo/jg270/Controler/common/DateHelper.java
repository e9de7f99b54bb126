/*
 * Formats and parses Calendars with fixed patterns, in Locale.US and the default time zone, and
 * measures the span between two Calendars.
 */
package com.leo.jg270.Controler.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date conversions for the action records.
 */
public class DateHelper {
	// Keeps milliseconds and has no comma, since records are comma-separated.
	private static final String FORMAT2 = "yyyy-MM-dd HH:mm:ss.SSS";

	public static String toDateTimeString2(Calendar cal) {
		// A new formatter is made per call, because SimpleDateFormat keeps internal state and must
		// not be shared across threads.
		return new SimpleDateFormat(FORMAT2, Locale.US).format(cal.getTime());
	}

	/**
	 * Reads what toDateTimeString2 wrote; throws IllegalArgumentException when the text does not parse.
	 */
	public static Calendar toCalendar2(String s) {
		try {
			Calendar cal = Calendar.getInstance();
			// Parsing uses the same default time zone as formatting, so a string written on this
			// device reads back to the same instant.
			cal.setTime(new SimpleDateFormat(FORMAT2, Locale.US).parse(s));
			return cal;
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String toMonthAndDateHourString(Calendar cal) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(cal.getTime());
	}

	public static long getDurationMillis(Calendar start, Calendar end) {
		return end.getTimeInMillis() - start.getTimeInMillis();
	}

	public static long getDurationSeconds(Calendar start, Calendar end) {
		// Integer division truncates toward zero: 1999 ms gives 1, and an end 1500 ms before the
		// start gives -1.
		return getDurationMillis(start, end) / 1000;
	}
}
