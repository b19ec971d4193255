package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.zalmeno.util.OSUtils;
import com.zalmeno.util.logging.ExceptionHandler;

import zalmeno.base.util.version.BuildInfo;
import zalmeno.ccs.comp.proxycollector.common.DeviceEventTags;
import zalmeno.ccs.utilities.CSVParser;
import zalmeno.ccs.utilities.NVPParser;
import zalmeno.ccs.utilities.opensource.CThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains all of the utility functions used by a data collector
 * when it is running. This class includes context management, file reading
 * and tokenizing.
 */
public class ScriptEngineUtil
{

	private static final Logger _logger = Logger.getLogger(ScriptEngineUtil.class.getName());

	private static final Map<String, ScriptEngineContext> _contextMap = new ConcurrentHashMap<String, ScriptEngineContext>();

	public static final String EVENT_SRC_ID_VAR;

	// FEATURE Strings, used to determine the feature.
	public static final String FEATURE_SCHEMA_700 = "Schema/7.0.0";
	public static final String FEATURE_RDD_700 = "RDD/7.0.0";
	public static final String FEATURE_IDENTITY_600_700 = "Identity/6.0.0-7.0.0";
	public static final String FEATURE_CORRELATION = "Correlation";
	public static final String FEATURE_MAPPING = "Mapping";
	
	
	static
	{
		// Resolved once when the class is loaded; if the tag lookup throws, the class cannot be
		// initialised at all.
		EVENT_SRC_ID_VAR = DeviceEventTags.getEventTag("EventSource").getScriptVariable();
	}

    /**
     * Set the script engine context for a collector.
     *
     * @param collectorID uuid of a collector
     * @param context a instance of ScriptEngineContext.
	 */

    public static void setContext(String collectorID, ScriptEngineContext context)
    {
    	// ConcurrentHashMap rejects null keys and values, so a null ID or context throws
    	// NullPointerException; a second call with the same ID replaces the earlier context.
    	_contextMap.put(collectorID, context);
	}

	/**
	 * Get the collectors context object.
	 *
	 * @param collectorID uuid of a collector
	 * @return context a instance of ScriptEngineContext.
	 */

	private static ScriptEngineContext getContext(String collectorID)
	{
		return _contextMap.get(collectorID);
	}


	/**
	 * Get the collectors context object by using the thread information.
	 *
	 * @return context a instance of ScriptEngineContext.
	 */

	public static ScriptEngineContext getContext()
	{

		Thread currentThread = Thread.currentThread();

		if (currentThread instanceof CThread)
		{
			String id = ((CThread)currentThread).getCID();
			ScriptEngineContext ret = getContext(id);

			// Detects a threading problem in the thread masks, if any.
			assert (ret == null) || ret.getCollectorID().equals(id);

			return ret;
		}
		else
		{
			// Only collector threads (CThread) carry a collector ID; every caller of getContext(),
			// including log and handleError, throws this exception on any other thread.
			throw new RuntimeException("The ScriptEngineUtil.getContext() method should only be called" +
			" from a thread that's running the collector script.");
		}
	}

	/**
	 * Sets the stop flag.
	 *
	 * @param uuid the uuid of a collector
	 */

	 public static void setStopFlag(String uuid)
	 {
		// The one-argument form passes false, which stops the collector; the value stored is the
		// keep-running flag, not a stop flag.
		setStopFlag(uuid, false);
	 }

	 /**
	  * Sets the collector stop flag to toggle the keeping running flag to true or false.
	  *
	  * @param uuid the uuid of a collector
	  * @param keepRunning true (keep running) or false (do not keep running).
	  */

	 public static void setStopFlag(String uuid, boolean keepRunning)
	 {
	 	ScriptEngineContext context = getContext(uuid);

		 if (context != null)
		 {
			 context.setKeepRunning(keepRunning);
		 }
		 else
		 {
			 _logger.warning("There is no context match the uuid: " + uuid);
		 }
	 }

	/**
	 * Gets the value of the collector thread stop flag, to the caller can determine whether a script
	 * should keep running or not. Calling this method using a non-collector thread
	 * has no effect (it simply returns false).
	 *
	 * @return true (keep running) or false (do not keep running).
	 */

	public static boolean keepRunning()
	{
		Thread currentThread = Thread.currentThread();

		if (currentThread instanceof CThread)
		{
			String uuid = ((CThread)currentThread).getCID();
			ScriptEngineContext context = getContext(uuid);

			if (context != null)
			{
				return context.getKeepRunning();
			}
		}

		// Unlike getContext(), a non-collector thread or an unregistered ID gets false here
		// instead of an exception, so script loops end rather than run on.
		return false;
	}

	/**
	 * Splits the input string into an array, based on the delimitor. The delimitor string
	 * is a <u>regular expression</u>.  Some common delimitors would be ":", " ", "\",
	 * "/", and "|". For ":", the ":" is the delimitor and the "\" escape character is not needed.
	 *
	 * @param   str The string to split.
	 * @param   delimitor The delimitor to use as a regular expression.
	 * @return  The array returned is an array of strings with the individual
	 *          substrings, tokens, split.
	 */

	public static String[] tokenize(String str, String delimitor)
	{
		// split treats delimitor as a regex and drops trailing empty tokens: "a:b::" on ":" gives
		// ["a","b"]. Metacharacters such as "|" or "." must be escaped, as "\\|", to split on them
		// literally. A null str throws NullPointerException.
		String[] arr = str.split(delimitor);

		_logger.log(Level.FINEST, "{0} has been split into {1}.", new Object[]{str, arr});

		return arr;
	}


	/**
	 * Regular expression search pattern utility.
	 * Returns an object containing a boolean indicating if the pattern was found or not, and an array indicating
	 * which subsets of grouped patterns were found (or an empty array if no pattern was found).
	 *
	 * @param str The string to be searched.
	 * @param patternStr String representing the desired RE pattern.
	 * @return MatchResult containing the results of the search (match indicator and grouped subsets, if any)
	 */

	public static MatchResult regexpSearch(String str, String patternStr)
	{
		MatchResult result;
		// The pattern is compiled on every call; an invalid one throws PatternSyntaxException to
		// the caller.
		Pattern pattern = Pattern.compile(patternStr);
		Matcher m = pattern.matcher(str);

		// Only the first match is reported. Element 0 is the whole match and element i is group i;
		// a group that took no part is null. Example: "Intrusion: (.*)" on "Intrusion: uploader
		// xyz." gives ["Intrusion: uploader xyz.", "uploader xyz."].
		if (m.find() == true)
		{
			int grpCount = m.groupCount();
			String[] arr = new String[grpCount + 1];

			for (int i = 0; i <= grpCount; i++)
			{
				arr[i] = m.group(i);
			}

			result = new MatchResult(true, arr);
		}
		else
		{
			result = new MatchResult(false, new String[0]);
		}

		return result;
	}

	/**
	 * Gets the values for the system.property specified.
	 *
	 * @param name the system property name you wish to get a values for.
	 *
	 * @return The value of the system property specified.
	 */
	public static String getConfig(String name)
	{
		// Null when the property is unset.
		return System.getProperty(name);
	}

	/**
	 * Verify if the script engine is set up correctly.
	 *
	 * @return true: success; false: fail.
	 */
	public static boolean verifySetup()
	{
		// Always returns true.
		return true;
	}

	/**
	 * Translate a string into a Java script engine object.
	 * This function explicitly takes in a directory and file pair.
	 * Because of this it does not pull information from the collector
	 * context and can be done in a static manner.
	 *
	 * @param key The value that you will search for in the info file.
	 * @param dir The directory to find the info file in.
	 * @param infoFile The file name that contains the translation rules.
	 * @return A matchResult Java script engine object that returns to the user as ret.isFound(), ret.getResults().
	 */

	 public static MatchResult translate(String key, String dir, String infoFile)
	 {
	 	MatchResult ret;

	 	if (key == null)
	 	{
	 		ret = new MatchResult(false, new String[0]);
	 	}
	 	else
	 	{
	 		BufferedReader br = null;

	 		try
	 		{
			 	File info = new File(dir, infoFile);
			 	ret = null;

			 	boolean found = false;
			 	br = new BufferedReader(new FileReader(info));
	 			String str = br.readLine();

	 			while (str != null)
	 			{
	 				String[] result = parseCSVStr(str);
			 		// Only the first column is trimmed before comparing, and the first matching
			 		// line wins; the other columns are returned as CSVParser gave them. Example:
			 		// line "10,low,info" with key "10" gives ["low","info"]; a line holding only
			 		// "10" gives found with an empty array.
			 		if (result != null  && result.length >= 1 && key.equals(result[0].trim()))
				 	{
	 					found = true;
		 				String[] arr = new String[result.length - 1];
			 			System.arraycopy(result, 1, arr, 0, arr.length);
						ret = new MatchResult(found, arr);
					 	break;
		 			}

			 		str = br.readLine();
				}

				if (!found)
				{
					ret = new MatchResult(found, new String[0]);
				}
			}
			catch (FileNotFoundException e)
			{
				// A missing file is an ordinary "not found" and is not logged; other read errors
				// are logged and also give "not found".
				ret = new MatchResult(false, new String[0]);
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(_logger, e);
				ret = new MatchResult(false, new String[0]);
			}
	 		finally
	 		{
				try
				{
					if (br != null)
					{
						br.close();
					}
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(_logger, e);
				}
	 		}
	 	}

	 	return ret;
	 }

	/**
	 * Translate a string into a Java script engine object.
     * This will use the local directory of the collector and return a new
     * matchResult object.
	 *
	 * @param key The value that you will search for in the info file.
	 * @param infoFile The file name that contains the translation rules.
	 * @return A matchResult Java script engine object that returns to the user as ret.isFound(), ret.getResults().
	 */
	 public static MatchResult translate(String key, String infoFile)
	{
		ScriptEngineContext context = getContext();

		if (context == null)
		{
			// Returns null, not a "not found" MatchResult, when no context is registered for this
			// thread's ID.
			return null;
		}

		return translate(key, context.getLocalDir(), infoFile);
	}

	/**
	 * Takes in a CSV string and turns it into an array.
	 *
	 * @param str the comma delimited string to parse.
	 * @return  The array returned is an array of strings with the individual
	 *          substrings, tokens, split.
	 */

	public static String[] parseCSVStr(String str)
	{
		return CSVParser.parseLine(str);
	}

	/**
	 * Takes in a delimited string using an optional delimiter
	 *
	 * @param str the delimited string
	 * @param delimiter the delimiter character to parse
	 * @return  The array returned is an array of strings with the individual substrings, tokens, split
	 */

	public static String[] parseDelimitedString(String str, char delimiter)
	{
		return CSVParser.parseLine(str, delimiter);
	}

	/**
	 * Logs to the appropriate log the error of the native script error.
	 *
	 * @param nativeError The native script engine error.
	 */
	public static void handleNativeError(Object nativeError)
	{
		String message = "A script engine native error was thrown: " + nativeError.toString();
		handleError(message);
	}

	/**
	 * Logs the error and adds its message to the collector's errors.
	 *
	 * @param t The exception or error thrown.
	 */
	public static void handleError(Throwable t)
	{
		ExceptionHandler.handle(_logger, t);
		// getMessage() can be null, and that null is what gets added as the collector error.
		handleError(t.getMessage());
	}

	/**
	 * Adds the message to the current collector's errors.
	 *
	 * @param error_message The error message.
	 */
	public static void handleError(String error_message)
	{
		ScriptEngineContext context = getContext();

		if (context != null)
		{
		    // All script errors share the "Collector Error" scope, so clearError("Collector
		    // Error") drops them together.
		    context.addError("Collector Error", error_message);
		}
	}

	/**
	 * Formats a data String according to the format instructions
	 *
	 * @param formatter The instructions for how to create the string
	 * @return the formatted date string
	 */

	public static String formatDate(String formatter)
	{
		return formatDate(formatter, new Date());
	}

	/**
	 * Formats a data String according to the format instructions
	 *
	 * @param format The instructions for how to create the string
	 * @param date the date
	 * @return the formatted date string
	 */

	public static String formatDate(String format, Date date)
	{
		// A new SimpleDateFormat per call, because instances are not thread-safe and this may run
		// on several collector threads. An invalid pattern throws IllegalArgumentException.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);

		return sdf.format(date);
	}


	/**
	 * Formats a date script for Sentinel use.
	 *
	 * @param date is a formatted time
	 * @return a string with the date in Sentinel format.
	 */

	public static final String getFormattedDate(Date date)
	{
		final int dateStyle = DateFormat.MEDIUM;
		final int timeStyle = DateFormat.LONG;
		// Uses the JVM default locale and time zone, so the text differs between hosts with
		// different settings.
		DateFormat format = DateFormat.getDateTimeInstance(dateStyle, timeStyle);

		return format.format(date);
	}

	/**
	 * Takes in a date string in Sentinel format and returns the time representation
	 * in long format.
	 *
	 * @param dateStr the formatted string to be changed into long format.
	 * @return the time of the date in milliseconds, as a string.
	 */

	public static final String getSQLDateInLongFormat(String dateStr)
	{
		final Date date = FormatDate.getSQLDateFormat(dateStr);

		// Milliseconds since the epoch, as decimal text.
		return date.getTime() + "";
	}

	/**
	 * returns the date in long format
	 * this function has to do with filling in the blanks needed in case there is no
	 * time fields... every field will be set to default value.
	 *
	 * @param year of this date
	 * @param month of this date
	 * @param date the day of the month
	 * @param hours the hour
	 * @param minutes of this date
	 * @param seconds of this date
	 * @return a long formatted date.
	 */

	 public static final long getDateInLongFormat(String year, String month, String date,
	 											String hours, String minutes, String seconds)
	{
		// Missing fields default to 0.

		final String DEFAULT = "0";

		year = setDefaultTimeString(year, DEFAULT);
		month = setDefaultTimeString(month, DEFAULT);
		date = setDefaultTimeString(date, DEFAULT);
		hours = setDefaultTimeString(hours, DEFAULT);
		minutes = setDefaultTimeString(minutes, DEFAULT);
		seconds = setDefaultTimeString(seconds, DEFAULT);

		java.util.Date d = FormatDate.getDate(
					year, month, date, hours, minutes, seconds);

		return d.getTime();
	}

	private static String setDefaultTimeString(String orig, String def)
	{
		// Both null and "" count as missing and become def.
		return (orig == null) || (orig.length() == 0) ? def : orig;
	}

	/**
	 * This method sends the messages out to the current collector's log with the
	 * given logging level.
	 *
	 * @param level one of the logging levels
	 * @param message the message to be logged
	 */
	public static void log(Level level, String message)
	{
		log(level, message, null);
	}


	/**
	 * This function logs the messages over to the chosen logging level with or
	 * without logging parameters/keywords.
	 *
	 * @param level the logging level to use
	 * @param message the message to be logged.
	 * @param args The optional parameters associated to the log message. If arg
	 *             is specified as a null value, it will be considered empty and
	 *             does not cause an error.
	 */
    public static void log(Level level, String message, Object[] args)
	{
		ScriptEngineContext context = getContext();
		if (context != null)
		{
			context.log(level, message, args);
		}
	}

	/**
	 * Disposes of a collector after releasing and deallocating any system resources.
	 *
	 * @param collectorID - String uuid of the collector
	 */

	public static void dispose(String collectorID)
	{
		// Removed from the map before disposal, so lookups by this ID already miss it; an unknown
		// ID does nothing.
		ScriptEngineContext context = _contextMap.remove(collectorID);

		if (context != null)
		{
			context.dispose();
		}
	}

	/**
	 * Takes a NV Pair formatted string and converts it to a java map.
	 *
	 * @param source The string to be parsed.
	 * @param nvSeperator The character to be used as the separator between the name and the value. (Example nv = ...)
	 * @param quotes The character to be used as quote. (Example ... = "Bob")
	 * @param entrySeperator The character to be used as the separator between the entries. (Example nv = Bob, name = Bill)
	 *                       Use an empty string to take the data in as not seperated by whitespace.
	 * @return A Java Map representing the data parsed, or an empty map if parsing fails.
	 */

	public static Map<String, String> parseNVPString(String source, String nvSeperator, String quotes, String entrySeperator)
	{
		try
		{
			return NVPParser.parser(source, nvSeperator, quotes, true, entrySeperator);
		}

		catch (Throwable t)
		{
			// Any Throwable, including an Error, is logged and answered with an empty map, so an
			// empty result may mean a failed parse.
			ExceptionHandler.handle(_logger, t);
		}

		return new HashMap<String, String>();
	}

	/**
	 * Get the Operating System name.
	 *
	 * @return OS name is <code>String</code>
	 */

	public static String getOSName()
	{
		return OSUtils.getOSName();
	}

	/**
	 * Determines if the OS is Windows.
	 *
	 * @return <b>true</b> if OS name contains Windows.
	 */

	public static boolean isWindowsOS()
	{
		return OSUtils.isWindowsOS();
	}


	/**
	 * Reads a map file and uses it to create a map with key value pairs
	 * @param dir path were file is kept
	 * @param csvFile Name of map file
	 * @param fieldSeperator seperator in file
	 * @return created map
	 */
	public static Map<String, String> createMap(String dir, String csvFile, char fieldSeperator )
	{
		Map<String, String> map = new HashMap<String, String>();

		try
		{
			File file = new File(dir, csvFile);
			try (BufferedReader br = new BufferedReader(new FileReader(file)))
			{
				String str = br.readLine();
				while (str != null)
				{
					String[] strArr = parseDelimitedString(str, fieldSeperator);
					// A line with fewer than two fields is skipped; a later line with the same key
					// overwrites the earlier value.
					if (strArr.length > 1)
						map.put(strArr[0], strArr[1]);
					str = br.readLine();
				}
			}
		}
		catch (Exception e)
		{
			// Any problem reading or parsing the map file is logged; the entries read so far are kept.
			ExceptionHandler.handle(_logger, e);
		}

		return map;
	}

	/**
	 *  Converts the Decimal String passed into IP_Address
     *	@param decStr the input decimal string
     *	@return result the coverted IP address
     */


    public static String convertDecimalToIP(String decStr)
    {
        if (decStr != null && decStr.trim().length() > 0)
        {
            // Throws NumberFormatException for non-numeric text; blanks are trimmed only for the
            // emptiness check, so " 10" also throws.
            Long dec = new Long(decStr);
            String hex = String.format("%08x", dec);
            // Only the lowest 32 bits form the address.
            int len = hex.length();
            if (len > 8)
            {
                hex = hex.substring((len - 8), len);
            }
            String oct1 = getSubString(hex, 0, 2);
            String oct2 = getSubString(hex, 2, 4);
            String oct3 = getSubString(hex, 4, 6);
            String oct4 = getSubString(hex, 6, 8);

            int num1 = Integer.parseInt(oct1, 16);
            int num2 = Integer.parseInt(oct2, 16);
            int num3 = Integer.parseInt(oct3, 16);
            int num4 = Integer.parseInt(oct4, 16);

            return "" + (num1 + "." + num2 + "." + num3 + "." + num4);

        }

        return "";
    }

    // Substring that falls back to one character shorter, and to "0", when the source is too short.
    private static String getSubString(String src, int sindex, int eindex)
    {
        String retval = "0";
        try
        {
            // Example for src "abc": (0,2) gives "ab", (2,4) falls back to "c", (4,6) falls back
            // to "0". Only the second failure is logged.
            retval = src.substring(sindex, eindex);
        }
        catch (Exception e1)
        {
            try
            {
                retval = src.substring(sindex, eindex - 1);
            }
            catch (Exception e2)
            {
                ExceptionHandler.handle(_logger, e2);
            }
        }
        return retval;
    }

    /**
     *  Determines whether the input feature is supported by this version of Sentinel
     * 
     *	@param feature the input feature name
     *	@return true: feature is supported; false: feature is not supported.
     */
    public static boolean hasFeature(String feature)
    {
    	String buildPlatform = null;
    	String buildVersionMajor = null;

    	try
    	{
			buildPlatform = BuildInfo.getPlatformName(BuildInfo.class);
			buildVersionMajor = BuildInfo.getVersionMajor(BuildInfo.class);
    	}
    	catch (Exception e2)
	    {
	    	_logger.log(Level.WARNING, "Build Information details are not supported by this version of Sentinel");
	    	return false;
		}

    	// A null feature throws NullPointerException. Schema and RDD need platform "Sentinel" in
    	// any case and a major version starting with "7", so "70" passes too.
    	if (feature.equalsIgnoreCase(FEATURE_SCHEMA_700.toString()) ||
    			feature.equalsIgnoreCase(FEATURE_RDD_700.toString()))
    	{
    		// check if the platform is for Sentinel platform and version is for version 7.
    		if ( (buildPlatform != null) &&
    				buildPlatform.equalsIgnoreCase("Sentinel") && buildVersionMajor.startsWith("7") )
    		{
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    	else if (feature.equalsIgnoreCase(FEATURE_IDENTITY_600_700.toString()) ||
    			feature.equalsIgnoreCase(FEATURE_CORRELATION.toString()) ||
    			feature.equalsIgnoreCase(FEATURE_MAPPING.toString()))
    	{
    		// these Functions are not present in the log-only version of Sentinel.
    		if (buildPlatform == null)
    		{
    			return false;
    		}

    		// Any platform name containing "LOG" in any case disables these features, e.g.
    		// "sentinel-log".
    		if (buildPlatform.toUpperCase().indexOf("LOG") > -1)
    		{
    			return false;
    		}
    		else
    		{
    			return true;
    		}
    	}
    	else  // non supported feature, by default we return false;
    	{
   			return false;
    	}
    }

	public static void main(String[] args)
	{
		//Testing regular expression search
		String str = "Intrusion: uploader xyz.";
		String ptn ="Intrusion: (.*)";
		MatchResult ret = regexpSearch(str, ptn);
		System.out.println(ret);

	}
}
