package zalmeno.db.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The properties set on a collector.
 */
public class CollectorPropertyContainer {

	private final List<Property> properties = new ArrayList<Property>();

	/**
	 * Adds a property.
	 * 
	 * @param prop the property.
	 */
	public void addProperty(Property prop) {
		properties.add(prop);
	}

	/**
	 * Returns the properties, in the order they were added.
	 * 
	 * @return the properties.
	 */
	public List<Property> getProperties() {
		return properties;
	}
}
