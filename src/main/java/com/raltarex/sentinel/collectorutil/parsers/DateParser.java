/*
 * Lets Rhino scripts parse date text with a SimpleDateFormat: the script constructor compiles the
 * pattern, and parse returns the instant as a JavaScript number of milliseconds since the epoch. A
 * bad pattern is only logged and leaves the format null, so the failure shows up later as a script
 * error from parse.
 */
package com.raltarex.sentinel.collectorutil.parsers;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class DateParser extends ScriptableObject {
	private static final long serialVersionUID = -7774386716270990176L;

	public String getClassName() {
		return "DateParser";
	}

	private SimpleDateFormat dateFormat = null;
	private static final Logger logger = Logger
			.getLogger(DateParser.class.getName());

	public DateParser() {
	}

	/**
	 * Null or empty patterns are logged but still passed on; a NullPointerException or
	 * IllegalArgumentException from SimpleDateFormat is caught and logged, and dateFormat then
	 * stays null.
	 */
	@JSConstructor
	public DateParser(String formatString) {
		if (formatString == null || formatString.isEmpty()){
			logger.severe("DateParser.ctor: empty formatString");
		}
		try {
			dateFormat = new SimpleDateFormat(formatString);
		} catch (NullPointerException npe) {
			logger.severe("DateParser.ctor: " + npe.getMessage());

		} catch (IllegalArgumentException iae) {
			logger.severe("DateParser.ctor: " + iae.getMessage());

		}

	}

	@JSFunction
	public Object parse(String textDate) {
		if (dateFormat == null) {
			throw ScriptRuntime.throwError(Context.getCurrentContext(), getParentScope(),
					"DateParser.parse(): Uninitialized date format.");
		}
		Date date = null;
		try {
			// With a ParsePosition, SimpleDateFormat signals failure by returning null rather than
			// throwing, and any text left after a match is ignored.
			date = dateFormat.parse(textDate, new ParsePosition(0));
		} catch (NullPointerException npe) {
			throw ScriptRuntime.throwError(Context.getCurrentContext(), getParentScope(),
					"DateParser.parse(): " + npe.getMessage());
		} catch (Exception e) {
			throw ScriptRuntime.throwError(Context.getCurrentContext(), getParentScope(),
					"DateParser.parse(): " + e.getMessage());
		}
		if (date == null) {
			throw ScriptRuntime.throwError(Context.getCurrentContext(), getParentScope(),
					"DateParser.parse(): Unparseable date: " + textDate);
		}
		// getTime is widened to double because script numbers are doubles.
		return Context.javaToJS((double) date.getTime(),
				this.getParentScope());
	}

}
