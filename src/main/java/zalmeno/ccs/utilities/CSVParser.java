package zalmeno.ccs.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a line of delimited values. Double quotes group a field, and two double quotes inside
 * a quoted field stand for one quote.
 */
public class CSVParser {

	/**
	 * Splits a line of comma separated values.
	 * 
	 * @param line the line to split.
	 * @return the field values.
	 */
	public static String[] parseLine(String line) {
		return parseLine(line, ',');
	}

	/**
	 * Splits a line of values separated by a delimiter.
	 * 
	 * @param line the line to split.
	 * @param delimiter the character between fields.
	 * @return the field values.
	 */
	public static String[] parseLine(String line, char delimiter) {
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				field.append(c);
				i++;
			}
			else if (c == '"') {
				quoted = !quoted;
			}
			else if (c == delimiter && !quoted) {
				fields.add(field.toString());
				field.setLength(0);
			}
			else {
				field.append(c);
			}
		}
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}
}
