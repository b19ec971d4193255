/*
 * Writes chosen event attributes to a CSV for debugging, only when debug_events.csv existed in the
 * constructor's directory. Each line of that file gives a column name and an event attribute name.
 * The first debugEventData call loads those pairs, creates a time-stamped events_*.csv and writes
 * the header row. Every call then appends one row for the given event. The enable check uses the
 * constructor's directory, while loading and output use the directory passed to debugEventData.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.zalmeno.util.logging.ExceptionHandler;

import zalmeno.ccs.utilities.CSVParser;
import zalmeno.db.object.Event;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

public class EventDataDebugger {
	private static Logger logger = Logger.getLogger(EventDataDebugger.class
			.getName());
	/**
	 * Acts both as the on/off switch and as the column definition file.
	 */
	private static String DEBUG_EVENT_FILE = "debug_events.csv";

	private boolean debugEnabled = false;
	private boolean initialized = false;
	private String localDir = null;
	private File dataFile = null;
	private List<EventData> eventData = null;

	public EventDataDebugger(String localDir) {
		this.localDir = localDir;
		this.initialized = false;
		this.dataFile = null;
		this.eventData = null;

		// Checked once, so creating the file later does not enable debugging for this instance.
		this.debugEnabled = enableDebug();
	}

	private boolean enableDebug() {
		File file = new File(this.localDir, DEBUG_EVENT_FILE);
		return file.exists();
	}

	public void debugEventData(String localDir, Event event) {
		if (!this.debugEnabled) {
			return;
		}

		// initialized is set even when loading or file creation failed, so setup is never retried
		// and rows use whatever columns were loaded.
		if (!this.initialized) {
			createMap(localDir);
			createNewDataFile(localDir);
			WriteColumnNamesInfo();
			this.initialized = true;
		}

		WriteEventInfo(event);
	}

	private void createMap(String localDir) {
		if (this.eventData != null) {
			return;
		}

		this.eventData = new ArrayList();
		BufferedReader br = null;
		try {
			File file = new File(localDir, DEBUG_EVENT_FILE);
			br = new BufferedReader(new FileReader(file));
			String str = br.readLine();
			while (str != null) {
				String[] strArr = CSVParser.parseLine(str, ',');
				// A line with fewer than two fields throws ArrayIndexOutOfBoundsException, which
				// ends loading but keeps the rows read so far. Any fields after the second are
				// ignored.
				this.eventData.add(new EventData(strArr[0], strArr[1]));
				str = br.readLine();
			}
		} catch (Exception e) {
			ExceptionHandler.handle(logger, e);
		} finally {
			try {
				// br is null when opening failed, and the resulting NullPointerException is
				// swallowed here.
				br.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Date and time fields are not zero-padded. If the name already exists, dataFile still points
	 * to it and rows are appended, and the method returns false.
	 */
	private boolean createNewDataFile(String localDir) {
		Calendar cal = new GregorianCalendar();

		// MONTH is zero-based, hence the +1. There is no zero padding.
		String date = cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.YEAR);

		String time = cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE) + "-"
				+ cal.get(Calendar.SECOND);

		String name = "events_" + date + "_" + time + ".csv";

		this.dataFile = new File(localDir, name);
		if (!this.dataFile.exists()) {
			try {
				this.dataFile.createNewFile();
				return true;
			} catch (IOException e) {
				ExceptionHandler.handle(logger, e);
			}
		}

		return false;
	}

	private void WriteColumnNamesInfo() {
		String csNames = "";

		int count = this.eventData.size();
		for (int i = 0; i < count; i++) {
			EventData ed = this.eventData.get(i);
			csNames = csNames + ed.columnName;
			if (i != count - 1) {
				csNames = csNames + ",";
			}
		}

		writeEventData(csNames);
	}

	private void WriteEventInfo(Event event) {
		String csdata = "";

		int count = this.eventData.size();
		for (int i = 0; i < count; i++) {
			EventData ed = this.eventData.get(i);
			// A missing attribute is written as the text "null", and values are not quoted.
			csdata = csdata + event.getAttribute(ed.eventTag);
			if (i != count - 1) {
				csdata = csdata + ",";
			}
		}

		writeEventData(csdata);
	}

	/**
	 * Opens in append mode and closes for every row, so each line is flushed as soon as it is
	 * written.
	 */
	private void writeEventData(String data) {
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(this.dataFile,
					true));
			try {
				bw.write(data);
				bw.newLine();
			} finally {
				bw.close();
			}
		} catch (Exception e) {
			ExceptionHandler.handle(logger, e);
		}
	}

	private static class EventData {
		public String columnName;
		public String eventTag;

		public EventData(String colName, String tag) {
			this.columnName = colName;
			this.eventTag = tag;
		}
	}
}
