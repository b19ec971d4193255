package zalmeno.base.util;

/**
 * Builds one line of comma separated values. A null value is an empty field, and a field holding
 * a comma, a quote or a line break is quoted, its quotes doubled.
 */
public class DSVBuilder {

	private final StringBuilder line = new StringBuilder();

	private boolean first = true;

	/**
	 * Adds one field.
	 * 
	 * @param value the field value, or null for an empty field.
	 */
	public void addValue(String value) {
		if (!first) {
			line.append(',');
		}
		first = false;
		if (value == null) {
			return;
		}
		if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
			line.append('"').append(value.replace("\"", "\"\"")).append('"');
		}
		else {
			line.append(value);
		}
	}

	/**
	 * Adds several fields in order.
	 * 
	 * @param values the field values.
	 */
	public void addValues(String[] values) {
		for (String value : values) {
			addValue(value);
		}
	}

	/**
	 * Returns the line built so far.
	 * 
	 * @return the comma separated values.
	 */
	public String getCSV() {
		return line.toString();
	}
}
