package zalmeno.base.util;

import zalmeno.ccs.utilities.CSVParser;

/**
 * Reads back a line that {@link DSVBuilder} wrote.
 */
public class DSVParser {

	/**
	 * Splits a line of comma separated values.
	 * 
	 * @param line the line to split.
	 * @return the field values.
	 */
	public static String[] parseLine(String line) {
		return CSVParser.parseLine(line);
	}
}
