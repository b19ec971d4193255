package zalmeno.ccs.comp.evtsrcmgt.connectorapi;

import java.util.Collections;
import java.util.Map;

/**
 * One packet of data from a connector, as named string fields.
 */
public class ConnectorData {

	private final Map<String, String> data;

	/**
	 * Creates a packet over the given fields.
	 * 
	 * @param data the fields.
	 */
	public ConnectorData(Map<String, String> data) {
		this.data = data;
	}

	/**
	 * Returns one field.
	 * 
	 * @param key the field name.
	 * @return the value, or null if the packet has no such field.
	 */
	public String get(String key) {
		return data.get(key);
	}

	/**
	 * Returns all fields, read-only.
	 * 
	 * @return the fields.
	 */
	public Map<String, String> getUnmodifiableData() {
		return Collections.unmodifiableMap(data);
	}
}
