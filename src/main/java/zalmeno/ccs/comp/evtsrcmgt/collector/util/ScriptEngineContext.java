package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.zalmeno.util.logging.ExceptionHandler;

import zalmeno.ccs.comp.evtsrcmgt.ErrorSet;
import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;
import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.db.object.Event;
import zalmeno.db.object.EventFactory;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
* This class maintains collector usage of resources provided by the {@link EngineMediator}.
*/

public class ScriptEngineContext
{

	/**
	* Local directory/path on the agent where the devices directory resides.
	*/

	private final String localDir;

	/**
	* Collector ID.
	*/

	private final String collector_id;

	/**
	* Collector Name.
	*/

	private final String collector_name;

	/**
	* Mediator between the <code>ScriptEngineContext</code> and the external world.
	*/

	private final EngineMediator mediator;

	/**
	* Collector Configuration object loaded from the collector's local directory.
	*/

	private CollectorConfiguration m_collector_conf;

	/**
	* Data Event debug mode.
	*/

	private EventDataDebugger debugger = null;

	/**
	* Property used to maintain the collector's state. Used to determine if the collector should continue to process or not.
	*/

	private volatile boolean keepRunning;

	/**
	* The logger.
	*/

	private Logger logger;

	/**
	* Stores all the errors for all components.
	*/

	private ErrorSet errorSet = new ErrorSet();

    /**
     * 	Map to store values of user defined collector parameters.
     */

    private Map<String,String> collVariablesMap;

	/**
	* Constructor used to initialize the context.
	*
	* @param localDir The path on the agent where the device resides.
	* @param collID The Collector ID.
	* @param collName The Collector Name.
	* @param mediator Mediator between the <code>ScriptEngineContext</code> and the external world.
	*                 Provides synchronized access to the resources the collector needs to operate.
	* @throws Exception Exception thrown if the collector configuration cannot be loaded.
	*/

	public ScriptEngineContext(final File localDir, final String collID, final String collName,
								final EngineMediator mediator) throws Exception
	{
		// Kept as an absolute path so later use does not depend on the working directory; a null
		// directory throws NullPointerException here.
		this.localDir = localDir.getAbsolutePath();
		this.collector_id = collID;
		this.collector_name = collName;
		this.mediator = mediator;
		this.keepRunning = true;
		// One logger per collector name, e.g.
		// "zalmeno.ccs.comp.evtsrcmgt.collector.util.ScriptEngineContext.Syslog", so levels can
		// be set for each collector.
		this.logger = Logger.getLogger(ScriptEngineContext.class.getName() + "." + this.collector_name);
        collVariablesMap = new HashMap<String,String>();

		// Runs last because it reads getLocalDir(), which needs localDir assigned. A configuration
		// failure aborts construction, so a constructed context holds a configuration until
		// dispose().
		loadConfig();
	}

	/**
	* Method used to initialize the utility from the collector's local directory.
	* Calling <code>loadConfig()</code> causes a new <code>CollectorConfiguration</code> object to be created and
	* <code>EventDataDebugger</code> to be initialized for Data Event debugging mode.
	*
	* @throws java.lang.Exception Exception encountered during creating the Collector Configuration object.
	*/

	private void loadConfig() throws Exception
	{
		final File configFile = new File(getLocalDir());

		// The collector's local directory itself, not a file inside it, is handed to
		// CollectorConfiguration.
		this.m_collector_conf = new CollectorConfiguration(configFile);
		// Every load creates a fresh debugger after the configuration, replacing any previous one.
		setDebugOption();
	}

	/**
	 * Adds an error for display in the interface.
	 *
	 * @param scope The logical group the error belongs to.
	 * @param error The error message.
	 */

	public void addError(final String scope, final String error)
	{
		errorSet.addError(scope, error);
	}

	/**
	 * Drops/Clears the specified error group from the error queue.
	 *
	 * @param scope The logical group the error belongs to.
	 */
	public void clearError(final String scope)
	{
		errorSet.clearError(scope);
	}

	/**
	* Drops/Clears ALL the errors for the collector.
	*/

	public void clearAllErrors()
	{
		// Replaces the whole set with a new empty one rather than clearing scopes one by one.
		this.errorSet = new ErrorSet();
	}

	/**
	 * Gets current errors to be displayed in the interface.
	 *
	 * @return String with the formatted list of errors.
	 */
	public String getError()
	{
		return errorSet.getFormattedErrors();
	}

	/**
	* This method presents the collector configuration.
	*
	* @return The <code>CollectorConfiguration</code> object representing the collector's configuration.
	*/

	protected CollectorConfiguration getConfig()
	{
		return this.m_collector_conf;
	}

	/**
	* Accessor method for the local directory of the device.
	*
	* @return The path on the agent where the devices directory resides.
	*/

	public String getLocalDir()
	{
		return this.localDir;
	}

	/**
	* Get the mediator for this context.
	*
	* @return The mediator between this context and the external world.
	*/

	public EngineMediator getMediator()
	{
		return this.mediator;
	}

	/**
	* Accessor method for the collector's ID.
	*
	* @return The collector's ID (id column of the collectors table)
	*/

	public String getCollectorID()
	{
		return this.collector_id;
	}

	/**
	* Forwards a collector's log message to the <i>run_log</i> or the <i>debug_log</i>,
	* depending on the log level.<br>
	* <b>Note:</b> Tokens (<code>{0}</code>, <code>{1}</code>, etc) <u>only</u> work for the collectors actual log message,
	* not the collector information that is appended by the agent to the original message.
	*
	* @param   level   The log level specifying how important a message is.
	* @param   message The log message.
	*          This object is converted to a string using a <code>java.text.MessageFormat</code>.
	* @param   args    The optional parameters associated to the log message.
	*          If arg is specified as a <b>null</b> value, it <u>will</u> be considered
	*          empty and does not cause an error.
	*
	* @see java.util.logging.Level
	* @see java.util.logging.Logger
	* @see java.text.MessageFormat
	*/

	public void log(final Level level, final String message, final Object[] args)
	{
		try
		{
			// The logger is null only after dispose(); from then on messages are dropped silently.
			if (logger == null)
			{
				return;
			}

			final Object[] fullArgs = new Object[3];
			fullArgs[0] = this.collector_name;
			fullArgs[1] = this.collector_id;

			if (args != null)
			{
				// Tokens are expanded only when args is non-null; with null args the message is
				// logged as given, so quotes and braces stay literal. With args, MessageFormat
				// treats a single quote as an escape, so "can't {0}" must be written "can''t {0}".
				fullArgs[2] = MessageFormat.format(message, args);
			}
			else
			{
				fullArgs[2] = message;
			}
			// The collector text is passed as parameter {2}, so braces or quotes inside it are not
			// parsed a second time. Example: name "Syslog", ID "42" and message "Connected" log as
			// "Syslog(42) Connected".
			logger.log(level, "{0}({1}) {2}", fullArgs);
		}
		catch (Throwable t)
		{
			// Any failure, including a pattern rejected by MessageFormat, is reported here instead
			// of reaching the script.
			ExceptionHandler.handle(logger, t, "Error writing log message for collector {0} (ID {1}).",
					new Object[]{collector_name, collector_id});
		}
	}

	/**
	* Releases the configuration, debugger and logger held by this context.
	*/

	public void dispose()
	{
		// After this, getParameter, the typed getters, getLocalHostname and getLocalAddress throw
		// NullPointerException because the configuration is gone, while fireEvent still forwards
		// events, only without debug output.
		m_collector_conf = null;
		debugger = null;
		logger = null;
	}

	/**
	* Creates the Data Event debugger for this collector.
	*/

	public void setDebugOption()
	{
		// Calling this again discards the current debugger for a new one on the same directory.
		this.debugger = new EventDataDebugger(this.getLocalDir());
	}

	/**
	* Called to get a packet of data from the device connector.
	* Waits indefinitely until we get data.
	*
	* @return A <code>ConnectorData</code> object containing one packet of data from the device connector.
	* @throws InterruptedException Thrown if the blocking TRead operation using reader is interrupted.
	*/

	public ConnectorData readData() throws InterruptedException
	{
		return mediator.readData();
	}

	/**
	* Called to get a packet of data from the device connector.
	* The timeout is currently not passed on; this reads the same way as {@link #readData()}.
	*
	* @param timeout time spent waiting for data
	* @return A <code>ConnectorData</code> object containing one packet of data from the device connector.
	* @throws InterruptedException Thrown if the blocking TRead operation using reader is interrupted.
	*/

	public ConnectorData readData(final long timeout) throws InterruptedException
	{
		return mediator.readData();
	}

	/**
	* Fetch the data received from the ConnectorData object.
	*
	* @return The Data map or <b>null</b>.
	* @throws InterruptedException Thrown if the blocking TRead operation using reader is interrupted.
	*/

	public Scriptable readDataMap() throws InterruptedException
	{
		final ConnectorData data = readData();
		// Null is passed through when the mediator returns no packet.
		if (data != null)
		{
			return convertToMap(data);
		}
		return null;
	}

	/**
	* Fetch the data received from the ConnectorData object.
	*
	* @param timeout time spent waiting for data.
	* @return The data map or <b>null</b>.
	* @throws InterruptedException Thrown if the blocking TRead operation using reader is interrupted.
	*/

	public Scriptable readDataMap(final long timeout) throws InterruptedException
	{
		final ConnectorData data = readData(timeout);
		if (data != null)
		{
			return convertToMap(data);
		}
		return null;
	}

	/**
	* Extract the data in the ConnectorData object to a map.
	*
	* @param data the connector data, must not be <b>null</b>
	* @return a native data map.
	*/

	private Scriptable convertToMap(final ConnectorData data)
	{
		final Scriptable returnObject = new NativeObject();

		// Every entry becomes a string property of a fresh object, in the iteration order of the
		// connector's map.
		final Iterator<Map.Entry<String, String>> iter = data.getUnmodifiableData().entrySet().iterator();
		while (iter.hasNext())
		{
			final Map.Entry<String,String> thisEntry = iter.next();
			final String key = thisEntry.getKey();
			final String value = thisEntry.getValue();

			ScriptableObject.putProperty(returnObject,key,value);
		}

		return returnObject;
	}

	/**
	* Convert JS Object instance to a map of key-value pairs.
	*
	* @param obj JavaScript object representing the data map
	* @return A collection of key, value pairings in Map format or <b>null</b> if the Native Object param is <b>null</b>.
	*/

	public static Map<String,String> jsObjectToMap(final NativeObject obj)
	{
		final HashMap<String,String> mapParams = new HashMap<String,String>();
		if (obj != null)
		{
			// A null object gives null, not an empty map, so callers must check. Integer property
			// ids are converted with toString, so index 0 becomes key "0".
			final Object[] propIds = NativeObject.getPropertyIds(obj);
			for (Object propId : propIds)
			{
				final String key = propId.toString();
				final String value = NativeObject.getProperty(obj, key).toString();
				mapParams.put(key, value);
			}
			return mapParams;
		}
		return null;
	}

	/**
	*  Sets the configuration offset value in the database.
	*
	* @param eventSourceID The offset's ID (generally the name of the file).
	* @param offset The offset value.
	* @throws InterruptedException The offset update process was interrupted before completion.
	*/

	public void setOffset(final String eventSourceID, final String offset) throws InterruptedException
	{
		mediator.setOffset(eventSourceID, offset);
	}

	/**
	* Sends device connector tx data.
	*
	* @param data The data sent to the device connector's wire command interface.
	*/

	public void sendTXData(final String data)
	{
		final Map<String, String> txMap = new HashMap<String, String>();
		// The single string is sent as a one-entry map under the key "DATA".
		txMap.put("DATA", data);
		sendTXData(txMap);
	}

	/**
	* Sends device connector tx data.<br>
	* Normally using the 'map' will allow the connector to have
	* more control over the data to be sent.<br>
	*
	* @param data The data sent to the device connector's wire command interface.
	*/

	public void sendTXData(final Map<String,String> data)
	{
		mediator.sendTXData(data);
	}

	/**
	* Construct the Event object from an EventData object.
	*
	* @param evtData The EventData object
	* @param data The ConnectorData object
	*/

	public void fireEvent(final EventData evtData, final ConnectorData data)
	{
		final Event event = evtData.buildEvent(data, this);
		fireEvent(event);
	}

	/**
	* Fire the Event to the system.
	*
	* @param event Sets up the event packet to send.
	*/

	public void fireEvent(final Event event)
	{
		// The debugger is null only after dispose(). When present it sees the event before the
		// mediator does.
		if(debugger != null)
		{
			debugger.debugEventData(getLocalDir(), event);
		}

		mediator.fireEvent(event);
	}

	/**
	* Fires an event.
	*
	* @param obj Data in the JavaScript object must be in Archon format.  That is,
	*            the keys should match the Archon column names.<br>
	*            Example: ANID<br>
	*                     ANTimestamp
	*/

	public void fireEventMap(final NativeObject obj)
	{
		if (obj != null)
		{
			// A null object fires nothing. Every property becomes an event attribute holding its
			// value's string form, and a null property sets none; integer property ids become
			// decimal keys such as "0".
			final Event e = EventFactory.create();
			final Object[] propIds = NativeObject.getPropertyIds(obj);
			for (Object propId : propIds)
			{
				final String key=propId.toString();
				final Object value = NativeObject.getProperty(obj, key);
				e.setAttribute(key, value == null ? null : value.toString());
			}
			fireEvent(e);
		}
	}

	/**
	* Collector specific function to handle turning a thread flag on/off.<br>
	* This is a common need among different collectors so we will provide a
	* specific function for that rather than each writing their own.
	*
	* @param keepRunning The collectors run flag.  <b>false</b> to shut down.
	*/

	public void setKeepRunning(final boolean keepRunning)
	{
		this.keepRunning = keepRunning;
	}

	/**
	* Returns a flag used to indicate whether we can continue processing
	* data or not, allows us to work threaded and stop work in one thread
	* from another thread.
	*
	* @return boolean collector running flag
	*/

	public boolean getKeepRunning()
	{
		return this.keepRunning;
	}

    /**
     * Checks if a specified variable is present in the list of user variables for the collector.
     * 
     * @param variable The variable to look for in the user variables map.
     * @return <code>true</code> if the variable is found in the user variables map or <code>false</code> otherwise.
     */

    public boolean collVariableFound(String variable)
    {
    	// containsKey separates a variable set to null from one never set; getCollVariable returns
    	// null for both.
    	return (this.collVariablesMap.containsKey(variable));
    }
    
    /**
     * Gets the value for a specified user defined variable.
     * 
     * @param variable The variable we want to get the value for.
     * @return The value for the specified variable.
     */
    
    public String getCollVariable(String variable)
    {
    	return (this.collVariablesMap.get(variable));
    }
    
    /**
     * Set the value of a user defined variable.
     * 
     * @param variable The variable we want to create/update the value for.
     * @param value The new value for this user defined variable.
     */

    public void setCollVariable(String variable, String value)
    {
    	this.collVariablesMap.put(variable, value);
    }
    
	/**
	* Get the host name of this collector.
	*
	* @return The hostname in string format.
	*/

	public String getLocalHostname()
	{
		return m_collector_conf.getLocalHostname();
	}

	/**
	* Get the IP address of this box.
	*
	* @return The IP address in string format.
	*/

	public String getLocalAddress()
	{
		return m_collector_conf.getLocalAddress();
	}

	/**
	* Get a parameter stored in the collector configuration DB.
	*
	* @param key Parameter name to find.
	* @return The setting, or <b>null</b> if the key was not found.
	*/

	public String getParameter(final String key)
	{
		return this.m_collector_conf.getParameter(key);
	}

	/**
	* Get a long setting from config, based on key.
	*
	* @param name Configuration key
	* @return The setting as long || 0
	*/

	public long getLongParameter(final String name)
	{
		return getLongParameter(name, 0);
	}

	/**
	* Get a long setting from config, based on key.
	*
	* @param name Configuration key
	* @param defaultVal default value to return if not found
	* @return The setting as long, or the <code>defaultVal</code> if not found
	*/

	public long getLongParameter(final String name, final long defaultVal)
	{
		final String val = getParameter(name);
		// The default applies only when the key is absent; a present value that is empty or not a
		// number makes Long.parseLong throw NumberFormatException to the caller.
		return (val == null) ? defaultVal : Long.parseLong(val);
	}

	/**
	* Get an Int setting from config, based on key.
	*
	* @param name Configuration key
	* @return The setting as int || 0
	*/

	public int getIntParameter(final String name)
	{
		return getIntParameter(name, 0);
	}

	/**
	* Get an int setting from config, based on key.
	*
	* @param name Configuration key
	* @param defaultVal default value to return if not found
	* @return The setting as int, or the <code>defaultVal</code> if not found
	*/

	public int getIntParameter(final String name, final int defaultVal)
	{
		final String val = getParameter(name);
		// As with the long variant, only a missing key yields the default; "" or "12a" throws
		// NumberFormatException, and so does a value beyond the int range such as "3000000000".
		return (val == null) ? defaultVal : Integer.parseInt(val);
	}

	/**
	* Get a double setting from config, based on key.
	*
	* @param name Configuration key
	* @return The setting as double || 0
	*/

	public double getDoubleParameter(final String name)
	{
		return getDoubleParameter(name, 0);
	}

	/**
	* Get a double setting from config, based on key.
	*
	* @param name Configuration key
	* @param defaultVal default value to return if not found
	* @return The setting as double, or the <code>defaultVal</code> if not found
	*/

	public double getDoubleParameter(final String name, final double defaultVal)
	{
		final String val = getParameter(name);
		// Only a missing key yields the default; an unparsable value throws NumberFormatException.
		return (val == null) ? defaultVal : Double.parseDouble(val);
	}

	/**
	* Get a boolean setting from config, based on key.
	*
	* @param name Configuration key
	* @return The setting as boolean || false
	*/

	public boolean getBooleanParameter(final String name)
	{
		return getBooleanParameter(name, false);
	}

	/**
	* Get a boolean setting from config, based on key.
	* "yes" and "on" are treated as <b>true</b>.
	*
	* @param name Configuration key
	* @param defaultVal default value to return if not found
	* @return The setting as boolean, or the <code>defaultVal</code> if not found
	*/

	public boolean getBooleanParameter(final String name, final boolean defaultVal)
	{
		String val = this.getParameter(name);
		if(val != null && (val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("on")))
		{
			val =  "TRUE";
		}

		// Only a missing key yields defaultVal. "yes" and "on" in any case become true, and
		// Boolean.valueOf accepts only "true" in any case, so any other present value, such as "1"
		// or "no", gives false rather than the default.
		return (val == null) ? defaultVal : Boolean.valueOf(val);
	}

	/**
	* Sending information to the interface.
	*
	* @param channel The communication channel the msg will be sent on.
	* @param message The message information to send.
	*/

	public void sendInfo(final String channel, final String message)
	{
		this.mediator.sendInfo(channel, message);
	}

}
