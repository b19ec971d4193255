/*
 * Converts between date strings, Date objects and zone offsets, all through the JVM's calendar and
 * time zone classes.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FormatDate {
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss", optionally followed by ".fraction", which is dropped. A null
	 * string gives the current time, and a string without a space throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final Date getSQLDateFormat(String dateStr) {
		if (dateStr == null) {
			return new Date();
		}
		String[] dateTimeTokens = dateStr.split(" ");
		String[] dateToken = dateTimeTokens[0].split("-");
		String[] timeToken = dateTimeTokens[1].split("\\.");
		String[] hmsToken = timeToken[0].split(":");

		String year = dateToken[0];
		String month = dateToken[1];
		String day = dateToken[2];

		String hour = hmsToken[0];
		String minute = hmsToken[1];
		String second = hmsToken[2];

		return getDate(year, month, day, hour, minute, second);
	}

	/**
	 * The month is 1-based on input. The time is in the JVM's zone, and because the calendar is
	 * not cleared, the milliseconds come from the current clock.
	 */
	public static Date getDate(String year, String month, String day,
			String hours, String minutes, String seconds) {
		Calendar cal = new GregorianCalendar();
		cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
				Integer.parseInt(day), Integer.parseInt(hours), Integer
						.parseInt(minutes), Integer.parseInt(seconds));

		return cal.getTime();
	}

	/**
	 * Uses the raw offset, ignoring daylight saving; an unknown ID falls back to GMT and gives
	 * "+0000". Example: 19,800,000 ms gives hour 5 and min 330 % 60 = 30, so "+0530". -9,000,000
	 * ms gives hour -2 and min 30, so "-0230".
	 */
	public static String getTimeZoneOffset(String tz) {
		TimeZone timeZone = TimeZone.getTimeZone(tz);
		int rawOffset = timeZone.getRawOffset();
		int hour = rawOffset / 3600000;
		int min = Math.abs(rawOffset / 60000) % 60;
		DecimalFormat hourFormatter = new DecimalFormat("00");
		DecimalFormat minFormatter = new DecimalFormat("00");
		hourFormatter.setPositivePrefix("+");
		String offset = hourFormatter.format(hour) + minFormatter.format(min);

		return offset;
	}

	/**
	 * z appends the zone's short name after the local time in that zone.
	 */
	public static String getDeviceEventTimeString(Date date, String tz) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		df.setTimeZone(TimeZone.getTimeZone(tz));
		return df.format(date);
	}
}
