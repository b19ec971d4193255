package zalmeno.db.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A mode of a connection method, with its properties.
 */
public class ConnectionMode {

	private final String internalName;

	private final String displayName;

	private final List<Property> properties = new ArrayList<Property>();

	/**
	 * Creates a mode with no properties.
	 * 
	 * @param internalName the internal name.
	 * @param displayName the name shown to users.
	 */
	public ConnectionMode(String internalName, String displayName) {
		this.internalName = internalName;
		this.displayName = displayName;
	}

	public String getInternalName() {
		return internalName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returns the properties of this mode.
	 * 
	 * @return the modifiable list of properties.
	 */
	public List<Property> getProperties() {
		return properties;
	}
}
