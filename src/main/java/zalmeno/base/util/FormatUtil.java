package zalmeno.base.util;

/**
 * Text formatting helpers.
 */
public class FormatUtil {

	/**
	 * Replaces the XML special characters {@code & < > " '} by their entities.
	 * 
	 * @param text the text to escape.
	 * @return the escaped text.
	 */
	public static String escapeXMLCharacters(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
