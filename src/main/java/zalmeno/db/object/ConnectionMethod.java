package zalmeno.db.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A way a collector package receives data, named after its connector.
 */
public class ConnectionMethod {

	private final String connectorName;

	private final List<ConnectionMode> connectionModes = new ArrayList<ConnectionMode>();

	/**
	 * Creates a connection method with no modes.
	 * 
	 * @param connectorName the connector name, such as "SYSLOG".
	 */
	public ConnectionMethod(String connectorName) {
		this.connectorName = connectorName;
	}

	public String getConnectorName() {
		return connectorName;
	}

	/**
	 * Returns the modes of this method.
	 * 
	 * @return the modifiable list of modes.
	 */
	public List<ConnectionMode> getConnectionModes() {
		return connectionModes;
	}
}
