/*
 * Plays the engine side for local runs. readData turns each line of a UTF-8 input file that starts
 * with { into a string map for the script, and fireEvent writes each event back as one JSON line
 * in a UTF-8 output file. The reader opens in the constructor and closes when input ends, while
 * the writer opens on the first event. Offsets, transaction data and info messages are ignored.
 */
package com.raltarex.sentinel.collectorutil.localdebugger;

import com.zalmeno.util.FileEncoding;

import zalmeno.base.datamodel.attribute.EsecValue;
import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;
import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.db.object.Event;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class LocalEngineMediator implements EngineMediator {

	private static final Logger logger = Logger.getLogger(EngineMediator.class
			.getName());
	private File input;
	private File output;
	private BufferedWriter outputWriter;
	private BufferedReader inputReader;

	public LocalEngineMediator(File Input, File Output) {
		logger.log(Level.INFO,
				"Input file " + Input.getAbsolutePath()
						+ " Output File: " + Output.getAbsolutePath());
		this.input = Input;
		this.output = Output;
		// If the input file is missing, the error is only logged and the reader stays null.
		try {
			this.inputReader = new BufferedReader(
					FileEncoding.newUTF8FileReader(input));
                }
         catch (FileNotFoundException e) {
			logger.log(Level.INFO,e.getMessage());
			e.printStackTrace();
		}
    }

	public ConnectorData readData() throws InterruptedException {

		String line = "";
		Map<String, String> map = null;
		ConnectorData data = null;
		try {
			if (line.equalsIgnoreCase(null))
				return data;
			// A null from this first read means the input has ended: the reader is closed and null
			// is returned.
			line = inputReader.readLine();
			if (line != null) {
				// Skip lines that are not JSON objects
				if (line.equalsIgnoreCase("") || line.charAt(0) != '{')
					do {
						// If the file ends while lines are being skipped, the loop test calls
						// equalsIgnoreCase on null. The resulting NullPointerException becomes the
						// SENTINEL_EOF RuntimeException below.
						line = inputReader.readLine();
					} while (line.equalsIgnoreCase("")
							|| line.charAt(0) != '{');
				JSONObject json = new JSONObject(line);
				map = new HashMap<String, String>();
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					String key = it.next();
					// getString hands each value over as text, so numbers and nested objects reach
					// the script as strings.
					map.put(key, json.getString(key));
				}
			} 
			else {
				inputReader.close();
				return data;
			}
		}  catch (EOFException e) {
			logger.log(Level.INFO,e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			logger.log(Level.INFO,e.getMessage());
			e.printStackTrace();
		} catch (NullPointerException npe) {
			logger.log(Level.INFO,"SENTINEL_EOF: You have already reached the end of input file." );
			npe.printStackTrace();
			throw new RuntimeException(
					"SENTINEL_EOF:You have already reached the end of input file.");
		} catch (IOException e) {
			logger.log(Level.INFO,e.getMessage());
			e.printStackTrace();
		}
	
		data = new ConnectorData(map);
		return data;
	}

	/**
	 * The timeout is ignored; the call reads the next line at once.
	 */
	public ConnectorData readData(long timeout) throws InterruptedException {
		return readData();
	}

	public void fireEvent(Event event) {
		jsonFormat(event);
		}

	public void setOffset(String eventSourceID, String offset) {
		
	}

	public void sendTXData(Map<String, String> data) {
		
	}

	public void sendInfo(String channel, String message) {

	}
	
	private void jsonFormat(Event event) {
		try {
			JSONObject object = new JSONObject();
			Map<String, EsecValue> eventMap = event.getAttributeMap();
			for (Iterator it = eventMap.keySet().iterator(); it.hasNext();) {
				String name = ((String) it.next());
				if (eventMap.get(name).getClass().equals(Date.class))
					object.put(name, DateFormat.getTimeInstance(
							DateFormat.FULL).format(eventMap.get(name)));
				else
					object.put(name, eventMap.get(name));

			}
			writeOutput(object.toString());
		} catch (IOException e) {
			logger.log(Level.INFO,e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			logger.log(Level.INFO,e.getMessage());
			e.printStackTrace();
      }
    }
	
	/**
	 * With no output file, events are dropped. Flushing after each line keeps the file current
	 * while the run is still going.
	 */
	private void writeOutput(String line) throws IOException {
		if (output == null)
			return;
		if (outputWriter == null)
			outputWriter = new BufferedWriter(
					FileEncoding.newUTF8FileWriter(output));
		outputWriter.write(line);
		outputWriter.newLine();
		outputWriter.flush();
	}

}
