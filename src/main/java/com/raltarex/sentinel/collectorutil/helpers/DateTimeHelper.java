/*
 * Gives scripts a Joda-Time date value. The registered DateTime prototype acts as a factory: each
 * of its two methods returns a new helper holding one instant, which can then be read as
 * milliseconds or printed. Objects not made by these factories hold no instant.
 */
package com.raltarex.sentinel.collectorutil.helpers;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;

public class DateTimeHelper extends ScriptableObject {
	
	private static final long serialVersionUID = 8479269778972264752L;
	private DateTime internalDateTime = null;
	/**
	 * Prints the year, the full month name, the unpadded day and the 24-hour time, then the
	 * literal UTC and the zone offset, such as +0100.
	 */
	private static final DateTimeFormatter outputFormatter = DateTimeFormat.forPattern("yyyy MMMM d HH:mm:ss 'UTC'Z");
	
	

	public DateTimeHelper() {
		// This object doesn't get initialized on its own, it gets initialized when getting a date time
	}

	@Override
	public String getClassName() {
		return "DateTime";
	}

	@JSFunction
	public ScriptableObject getDateTimeWithFields(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour, int secondOfMinute, int millisOfSecond, String zone) {
		// The copy shares this object's scope and prototype, so the script can call the same
		// methods on it.
		DateTimeHelper newObject = new DateTimeHelper();
		newObject.setParentScope(this.getParentScope());
		newObject.setPrototype(this.getPrototype());
		// An empty zone, or a script undefined that arrives here as the text undefined, means the
		// JVM default zone. Any other name goes through TimeZone.getTimeZone, which falls back to
		// GMT for unknown IDs.
		if(zone.isEmpty() || "undefined".equals(zone)) {
			newObject.internalDateTime = new LocalDateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond).toDateTime();
		} else {
			DateTimeZone tz = DateTimeZone.forTimeZone(TimeZone.getTimeZone(zone));
			newObject.internalDateTime = new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond, tz);
		}
		return newObject;
	}
	
	@JSFunction
	public ScriptableObject getDateTimeFromMilliseconds(double milliseconds, String zone) {
		DateTimeHelper newObject = new DateTimeHelper();
		newObject.setParentScope(this.getParentScope());
		newObject.setPrototype(this.getPrototype());
		if(zone.isEmpty() || "undefined".equals(zone)) {
			// A script number arrives as a double, and the cast drops any fraction of a
			// millisecond, so 1500.9 becomes 1500.
			newObject.internalDateTime = new LocalDateTime((long)milliseconds).toDateTime();
		} else {
			DateTimeZone tz = DateTimeZone.forTimeZone(TimeZone.getTimeZone(zone));
			newObject.internalDateTime = new DateTime((long)milliseconds, tz);
		}
		return newObject;
	}
	
	@JSFunction
	public double getMilliseconds() {
		return internalDateTime.getMillis();
	}
	
	@Override
	@JSFunction
	public String toString() {
		return this.internalDateTime.toString(outputFormatter);
	}
	
}
