/*
 * Reads two numeric JDBC settings from the context returned by ScriptEngineUtil.getContext() when
 * it is constructed. verify then checks them and returns an empty string when both are positive.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DBCollectorHelper {

	/**
	 * <code>logger</code> is the logger utility.
	 */
	private static Logger logger = Logger.getLogger(DBCollectorHelper.class
			.getName());

	public static final String RECORDS_PER_QUERY = "Max_Rows_To_Return";

	public static final String PAUSE_SECONDS = "Pause_Seconds";

	public static final String ROW_LEFT_COUNT = "Row_Left";

	public static final String QUERY = "DATA";
	public static final String QUERY_ID = "QueryID";

	private int noOfRecords;

	private int pauseSeconds;

	public DBCollectorHelper() {

		try {
			// A missing or non-numeric value throws; the exception is logged and unread fields
			// stay 0. A bad Max_Rows_To_Return, for example, also skips reading Pause_Seconds.
			noOfRecords = Integer.parseInt(ScriptEngineUtil.getContext()
					.getParameter(RECORDS_PER_QUERY));
			pauseSeconds = Integer.parseInt(ScriptEngineUtil.getContext()
					.getParameter(PAUSE_SECONDS));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error reading JDBC specific parameters.");
		}

	}

	/**
	 * Checks the JDBC parameters passed to the collector script.
	 */
	public String verify() {
		String error = "";

		// Only the first failing check is reported, with rows checked before pause.
		if (noOfRecords <= 0) {
			error = "Max_Rows_To_Return not setup correctly.";
		} else if (pauseSeconds <= 0) {
			error = "Pause_Seconds not setup correctly.";
		}

		return error;
	}
}
