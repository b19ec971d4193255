package zalmeno.ccs.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a line of name/value pairs, such as {@code a=1 b="x y"}, into a map.
 */
public class NVPParser {

	/**
	 * Parses name/value pairs, trimming names and values.
	 * 
	 * @param source the text to parse.
	 * @param nvSeparator the text between a name and its value.
	 * @param quotes the opening and the closing quote character; empty for none.
	 * @param entrySeparator the text between entries; empty for white space.
	 * @return the pairs, in the order of the text.
	 */
	public static Map<String, String> parser(String source, String nvSeparator, String quotes, String entrySeparator) {
		return parser(source, nvSeparator, quotes, true, entrySeparator);
	}

	/**
	 * Parses name/value pairs. Quoted text keeps its separators and loses its quotes. An entry
	 * without a name/value separator or with an empty name is left out.
	 * 
	 * @param source the text to parse.
	 * @param nvSeparator the text between a name and its value.
	 * @param quotes the opening and the closing quote character; empty for none.
	 * @param trim whether names and values are trimmed.
	 * @param entrySeparator the text between entries; empty for white space.
	 * @return the pairs, in the order of the text.
	 */
	public static Map<String, String> parser(String source, String nvSeparator, String quotes, boolean trim, String entrySeparator) {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		char open = quotes.isEmpty() ? 0 : quotes.charAt(0);
		char close = quotes.length() > 1 ? quotes.charAt(1) : open;
		StringBuilder name = new StringBuilder();
		StringBuilder value = new StringBuilder();
		StringBuilder current = name;
		boolean quoted = false;
		int i = 0;
		while (i < source.length()) {
			char c = source.charAt(i);
			if (quoted) {
				quoted = c != close;
				if (quoted) {
					current.append(c);
				}
				i++;
			}
			else if (!quotes.isEmpty() && c == open) {
				quoted = true;
				i++;
			}
			else if (current == name && source.startsWith(nvSeparator, i)) {
				current = value;
				i += nvSeparator.length();
			}
			else if (entrySeparator.isEmpty() ? Character.isWhitespace(c) : source.startsWith(entrySeparator, i)) {
				put(ret, name, value, current == value, trim);
				current = name;
				i += entrySeparator.isEmpty() ? 1 : entrySeparator.length();
			}
			else {
				current.append(c);
				i++;
			}
		}
		put(ret, name, value, current == value, trim);
		return ret;
	}

	/**
	 * Stores one pair, if it has a value and a name, and empties both buffers.
	 */
	private static void put(Map<String, String> map, StringBuilder name, StringBuilder value, boolean hasValue, boolean trim) {
		String key = trim ? name.toString().trim() : name.toString();
		if (hasValue && key.length() > 0) {
			map.put(key, trim ? value.toString().trim() : value.toString());
		}
		name.setLength(0);
		value.setLength(0);
	}
}
