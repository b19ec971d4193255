package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.zalmeno.util.logging.ExceptionHandler;

import zalmeno.ccs.utilities.CSVParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collector parameters from parameters.csv. Keys missing there fall back to the agent info file in
 * the same directory.
 */
public class CollectorConfiguration {

	/**
	 * <code>logger</code> is the logger utility.
	 */
	private static final Logger logger = Logger
			.getLogger(CollectorConfiguration.class.getName());

	public static final int MIN_SEVERITY = 0;

	public static final int MAX_SEVERITY = 5;

	public static final String ALERT_UNKNOWN_EVENT = "Alert_Unknown_Events";

	public static final String UNKNOWN_EVENT_SEVERITY = "Unknown_Events_Severity";

	public static final String GENERIC_RN = "Generic_RN";

	public static final String GENERIC_SN = "Generic_SN";

	public static final String DEFAULT_SEVERITY = "Default_Severity";

	public static final String TRANSLATE_IP_HOST = "Translate_IP_Host";

	public static final String SEND_HEARTBEAT_MESSAGES = "Send_Heartbeat_Messages";

	public static final String HEARTBEAT_SEVERITY = "Heartbeat_Severity";

	public static final String CLOCK_24HOUR = "24Hour_Clock";

	public static final String TIME_ZONE = "Time_Zone";

	/**
	 * MSSP Customer Domain Resource Name
	 */
	public static final String MSSP_CUSTOMER = "MSSP_Customer";

	/**
	 * Taxonomy File Name
	 */
	public static final String TAXONOMY_FILE_NAME = "Taxonomy_File_Name";

	public static final String IP_TO_COUNTRY_MAPPING = "IP_To_Country_Mapping";

	public static final String HANDLE_MISSING_YEAR = "HandleMissingYear";

	private Map<String, String> parameters = new HashMap<String, String>();

	private OSEnv osEnv;

	private AgentInfo agentInfo;

	/**
	 * This is the constructor for the configuration class that handles all CSV
	 * and configuration reads.
	 * 
	 * @param scriptDir
	 *            the directory holding the configuration files.
	 * 
	 * @throws Exception
	 *             if the configuration cannot be read.
	 */
	public CollectorConfiguration(File scriptDir) throws Exception {
		// Any failure goes to ExceptionHandler and is then rethrown, so no partly loaded
		// configuration is ever returned.
		try {
			init(scriptDir);
			// OSEnv is created only after both files have loaded.
			osEnv = new OSEnv();
		} catch (Exception e) {
			ExceptionHandler.handle(logger, e);
			throw e;
		}

		logger.log(Level.FINEST, "Done constructing collector configuration: {0}", this);
	}

	/**
	 * Called to configure the collector from the script parameters.csv file.
	 * 
	 * @param dir
	 *            the directory holding the configuration files.
	 * 
	 * @throws Exception
	 *             if the configuration fails.
	 */
	private void init(File dir) throws Exception {

		File paramFile = new File(dir, "parameters.csv");

		BufferedReader reader = null;

		try {
			// The agent info file is read first. If it cannot be opened, the IOException escapes
			// before parameters.csv is touched.
			this.agentInfo = AgentInfo.loadAgentInfo(dir);
			reader = new BufferedReader(new FileReader(paramFile));

			String line;
			while ((line = reader.readLine()) != null) {
				// Lines with at most one character after trimming are skipped, so blank lines add
				// no empty key.
				if (line.trim().length() > 1) {
					String[] strArr = CSVParser.parseLine(line);

					// key
					String key = (strArr.length > 0 ? strArr[0] : "").trim();
					// val
					String val = (strArr.length > 1 ? strArr[1] : "").trim();

					// A repeated key keeps the value from its later line.
					parameters.put(key, val);
				}
			}
		} finally {

			if (reader != null) {
				reader.close();
			}
		}
	}

	public String toString() {
		return parameters.toString();
	}

	public OSEnv getOsEnv() {
		return osEnv;
	}

	private void setOsEnv(OSEnv osEnv) {
		this.osEnv = osEnv;
	}

	@SuppressWarnings("unused")
	private String verifyConfig() {

		return "";
	}

	/**
	 * Returns the local host name.
	 * 
	 * @return the local host name, or an empty string if it is unknown.
	 */
	public String getLocalHostname() {

		if (osEnv != null) {
			return osEnv.getLocalHostName();
		}

		return "";
	}

	/**
	 * Returns the local host address.
	 * 
	 * @return the local host address, or an empty string if it is unknown.
	 */
	public String getLocalAddress() {

		if (osEnv != null) {
			return osEnv.getLocalHostAddress();
		}

		return "";
	}

	/**
	 * A key present in parameters.csv wins even with an empty value. The agent info is consulted
	 * only when the key is absent, and null means neither file has it.
	 */
	public String getParameter(String key) {
		String ret = parameters.get(key);
		
		if(ret == null) {
			ret = agentInfo.getParameter(key);
		}
		
		return ret;
	}	
}
