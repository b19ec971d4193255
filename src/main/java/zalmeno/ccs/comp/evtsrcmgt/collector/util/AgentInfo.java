/*
 * Reads the agent.nfo file of a collector directory into a key-to-value map and checks three of
 * its entries. loadAgentInfo builds and fills a new instance; getParameter then looks keys up and
 * isValid reports a problem as a message, or null. CollectorConfiguration uses getParameter as the
 * fallback for keys that its parameters.csv lacks.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import zalmeno.ccs.utilities.CSVParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class AgentInfo {

	private static final Logger logger = Logger.getLogger(AgentInfo.class
			.getName());

	public static final String STATIC_PARAMETER_FILENAME = "agent.nfo";

	public static final String PRODUCT_SENSOR_TYPE = "product.sensor.type";

	public static final String PRODUCT_NAME = "product.name";

	public static final String PRODUCT_SECURITY_TYPE = "product.security.type";

	public static final String PRODUCT = "product";

	public static final String PRODUCT_DEVICE_NAME = "product.device_name";

	/**
	 * Filled only by loadAgentInfo; when a key repeats, the later line of the file replaces the
	 * earlier value.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();

	/**
	 * Loads an AgentInfo from its configuration file in a directory.
	 * 
	 * @param dir
	 *            the directory to look in.
	 * 
	 * @return the loaded object.
	 * 
	 * @throws IOException
	 *             if the load fails.
	 */
	public static AgentInfo loadAgentInfo(File dir) throws IOException {

		AgentInfo info = new AgentInfo();

		BufferedReader br = null;
		File file = new File(dir, STATIC_PARAMETER_FILENAME);

		try {

			// A missing file makes the FileReader constructor throw FileNotFoundException, which
			// leaves br null so the finally block skips the close.
			br = new BufferedReader(new FileReader(file));

			String line;
			while ((line = br.readLine()) != null) {
				// Only the first two fields count: a line with one field maps its key to an empty
				// string, and any further fields are dropped.
				String[] strArr = CSVParser.parseLine(line);
				// key
				String key = (strArr.length > 0 ? strArr[0] : "").trim();
				// val
				String val = (strArr.length > 1 ? strArr[1] : "").trim();

				info.parameters.put(key, val);
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return info;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public String toString() {
		return parameters.toString();
	}

	/**
	 * Returns null when all checks pass, otherwise an error text. The checks run in the order
	 * security type, sensor type, product, and each failure overwrites the message, so the last
	 * failing check wins; a bad security type plus an empty product yields the product message.
	 */
	public String isValid() {

		String[] allSecurityTypes = { "HFW", "IDS", "FW", "HIDS", "IPS",
				"HIPS", "AV", "OS", "DB", "VU", "APP", "SCAN", "NETD", "O" };

		String errorMsg = "Agent.nfo - Device_Category not setup correctly.";

		int length = allSecurityTypes.length;

		for (int i = 0; i < length; i++) {

			// Exact, case-sensitive match; an absent key gives null, which equals never accepts.
			if (allSecurityTypes[i]
					.equals(getParameter(PRODUCT_SECURITY_TYPE))) {
				errorMsg = null;
				break;
			}
		}

		String sensorType = getParameter(PRODUCT_SENSOR_TYPE);
		
		if (sensorType == null || !(sensorType.equals("H")
				|| sensorType.equals("N"))) {
			errorMsg = "Agent.nfo - Sensor Type not setup correctly";
		}

		String product = getParameter(PRODUCT);
		
		if (product == null || product.length() == 0) {
			errorMsg = "Agent.nfo - Product Name not setup correctly";
		}

		return errorMsg;
	}
}
