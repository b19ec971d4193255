/*
 * Fills one Event from connector data and collector configuration. buildEvent copies each device
 * event tag found in the ConnectorData, storing the four collector and event source identifier
 * tags as cached EsecUuid objects and all others as strings. It then applies configuration
 * defaults only to attributes that are still null or empty, and resets severity when it is missing
 * or too low. The Event is per-instance state that buildEvent returns as is, and clear() swaps in
 * a new one. The private helpers fill timezone, host/IP, taxonomy and country attributes through
 * CSV lookups in ScriptEngineUtil.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.zalmeno.util.logging.ExceptionHandler;

import zalmeno.base.datamodel.attribute.EsecUuid;
import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;
import zalmeno.ccs.comp.proxycollector.common.DeviceEventTags;
import zalmeno.ccs.comp.proxycollector.common.EventTag;
import zalmeno.db.object.Event;
import zalmeno.db.object.EventFactory;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventData {
	private static final Logger logger = Logger
			.getLogger(EventData.class.getName());
	private static final Set EVT_ATTR_NAMES = EventFactory.getInstance()
			.getMetaData().getAttributeNames();

	public static final String CONTROL_KEY_VARIABLE = "s_Control_Key";
	public static final String TAXONOMY_KEY_VARIABLE = "rv48";
	public static final String CONTROL_FILE_NAME_VARIABLE = "s_Control_File_Name";

	/**
	 * Shared by every instance: each distinct identifier string maps to one EsecUuid, so repeated
	 * values reuse the same object instead of being parsed again.
	 */
	private static final Map<String, EsecUuid> esmUuidCache = new HashMap();

	/**
	 * buildEvent hands out this same object, so clear() must run before the next build or the
	 * caller's returned event would keep being modified.
	 */
	private Event _event = EventFactory.create();

	public void clear() {
		_event = EventFactory.create();
	}

	/**
	 * Tags from the data are set first and defaults are applied afterwards through setIfNull, so
	 * values supplied by the connector take precedence over configuration.
	 */
	protected Event buildEvent(ConnectorData data, ScriptEngineContext context) {
		setStandardValues(data, context);
		return _event;
	}

	/**
	 * Tag and data are trimmed but not escaped. Example: with ei empty, addToEI(" a ", "1") gives
	 * "a=1", and a later addToEI("b", "2") gives "a=1; b=2". A null tag or data throws
	 * NullPointerException from trim().
	 */
	public void addToEI(String eiTag, String eiData) {
		String origEI = getString("ei");
		if ((origEI == null) || (origEI.trim().length() == 0)) {
			origEI = eiTag.trim() + "=" + eiData.trim();
		} else {
			origEI = origEI + "; " + eiTag.trim() + "=" + eiData.trim();
		}
		setString("ei", origEI);
	}

	/**
	 * A value made only of spaces counts as set and is not replaced.
	 */
	private void setIfNull(String key, String value) {
		if (isNullOrEmpty(key)) {
			setString(key, value);
		}
	}

	public void setString(String key, String value) {
		this._event.setAttribute(key, value);
	}

	public void setDeviceEventTime(String longDate) {
		this._event.setAttribute("det", longDate);
	}

	public String getDeviceEventTimeString() {
		return this._event.getStringAttribute("det");
	}

	public String getString(String key) {
		return this._event.getStringAttribute(key);
	}

	/**
	 * Returns -1 when the attribute is missing or not an integer, and setEventFields compares that
	 * sentinel against MIN_SEVERITY.
	 */
	private int getInt(String key) {
		String str = getString(key);
		int ret = -1;
		if (str != null) {
			try {
				ret = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}
		return ret;
	}

	/**
	 * A null data skips tag copying, and a null config skips every default.
	 */
	private void setStandardValues(ConnectorData data,
			ScriptEngineContext context) {
		setESMIdentfiers(data);
		CollectorConfiguration config = context.getConfig();
		if (config != null) {
			setAgentInfo(config);
			setEventFields(config);
		}

	}

	/**
	 * edate is epoch milliseconds as text. The JVM's raw offset is subtracted, ignoring daylight
	 * saving, and the offset from timezone is added. Example: a local raw offset of +1h and
	 * "+0530" give defzoneval -3,600,000 and zoneval 19,800,000, so det = edate + 16,200,000. A
	 * null timezone throws inside validateZoneParam and is caught, leaving det unchanged.
	 */
	private void setTimeZone(String edate, String timezone) {

		try {

			if (edate == null)
				return;
			long eventStartTime = Long.parseLong(edate);
			TimeZone tz = Calendar.getInstance().getTimeZone();
			int defzoneval = tz.getRawOffset();

			/*
			 * determine time offset from GMT to normalize the time
			 */

			defzoneval *= -1;
			int zoneval = 0;

			if (EventData.this.validateZoneParam(timezone)) {
				int hr = 0;
				int mn = 0;
				// "+0530" becomes 530, which is split into hr 5 and mn 30. Non-digits such as
				// "+05ab" throw NumberFormatException, which the outer catch handles.
				int zoneTime = Integer.parseInt(timezone.substring(1));
				hr = zoneTime / 100;
				mn = zoneTime % 100;
				// "+2460" is rejected because mn is 60, and zoneval stays 0.
				if ((hr < 24) && (mn < 60)) {
					zoneval = (hr * 60 * 60 + mn * 60) * 1000;
					if (timezone.charAt(0) == '-') {
						zoneval *= -1;
					}
				} else {
					logger.log(Level.INFO,
							"Invalid TimeZone value.Please give the format of +0000 or -0000");
				}
			}
			setDeviceEventTime(eventStartTime + defzoneval + zoneval + "");

		} catch (Exception e) {
			ExceptionHandler.handle(logger, e, "Error setting TimeZone.");
		}
	}

	/**
	 * Checks only the length and the sign character; the digits are checked later by parseInt.
	 */
	private boolean validateZoneParam(String zone) {
		if (zone.length() != 5) {
			return false;
		}
		if ((zone.charAt(0) != '-') && (zone.charAt(0) != '+')) {
			return false;
		}
		return true;

	}

	/**
	 * Each tag is read by its script variable name, and a null value skips the tag so any existing
	 * attribute stays.
	 */
	private void setESMIdentfiers(ConnectorData data) {
		if (data == null) {
			return;
		}
		Collection<EventTag> eventTags = DeviceEventTags.getAllEventTags();
		for (EventTag et : eventTags) {
			String variable = et.getScriptVariable();
			String value = data.get(variable);
			if (value != null) {
				if ((et == DeviceEventTags.COLLECTOR)
						|| (et == DeviceEventTags.EVENT_SRC_GROUP)
						|| (et == DeviceEventTags.EVENT_SRC)
						|| (et == DeviceEventTags.EVENT_SRC_MANAGER)) {

					EsecUuid uuid = esmUuidCache.get(value);
					if (uuid == null) {
						uuid = new EsecUuid(value);
						esmUuidCache.put(value, uuid);
					}
					this._event.setAttribute(et.getEventTag(), uuid);
				} else {
					setString(et.getEventTag(), value);
				}
			}
		}
	}

	/**
	 * rv31 takes the device name and falls back to the PRODUCT parameter only when the name is
	 * null or empty.
	 */
	private void setAgentInfo(CollectorConfiguration config) {
		setIfNull("st", config.getParameter(AgentInfo.PRODUCT_SENSOR_TYPE));
		setIfNull("pn", config.getParameter(AgentInfo.PRODUCT_NAME));
		setIfNull("rv32", config.getParameter(AgentInfo.PRODUCT_SECURITY_TYPE));
		String deviceName = config.getParameter(AgentInfo.PRODUCT_DEVICE_NAME);
		if ((deviceName != null) && (deviceName.length() > 0)) {
			setIfNull("rv31", deviceName);
		} else {
			setIfNull("rv31", config.getParameter(AgentInfo.PRODUCT));
		}
	}

	private void setEventFields(CollectorConfiguration config) {
		setIfNull("rn", config.getParameter(CollectorConfiguration.GENERIC_RN));
		setIfNull("sn", config.getParameter(CollectorConfiguration.GENERIC_SN));
		setIfNull("rv39", config.getParameter(CollectorConfiguration.MSSP_CUSTOMER));

		// This step overwrites instead of using setIfNull: a missing or non-numeric sev (getInt
		// gives -1) or one below MIN_SEVERITY is replaced by the configured default.
		if ((isNullOrEmpty("sev")) || (getInt("sev") < CollectorConfiguration.MIN_SEVERITY)) {
			setString("sev", config.getParameter(CollectorConfiguration.DEFAULT_SEVERITY));
		}
	}

	/**
	 * Each of the four fields is looked up only when empty, using its counterpart as the key.
	 * Hostnames are filled before IPs, so an IP lookup can use a hostname derived just above.
	 */
	private void translateHostIP() {
		if (isNullOrEmpty("shn")) {
			MatchResult translate = ScriptEngineUtil.translate(
					getString("sip"), "customer_ip_to_hostname.csv");
			if (translate.found()) {
				setString("shn", translate.getString(0));
			}
		}
		if (isNullOrEmpty("dhn")) {
			MatchResult translate = ScriptEngineUtil.translate(
					getString("dip"), "customer_ip_to_hostname.csv");
			if (translate.found()) {
				setString("dhn", translate.getString(0));
			}

		}

		if (isNullOrEmpty("sip")) {
			MatchResult translate = ScriptEngineUtil.translate(
					getString("shn"), "customer_hostname_to_ip.csv");
			if (translate.found()) {
				setString("sip", translate.getString(0));
			}
		}
		if (isNullOrEmpty("dip")) {
			MatchResult translate = ScriptEngineUtil.translate(
					getString("dhn"), "customer_hostname_to_ip.csv");
			if (translate.found()) {
				setString("dip", translate.getString(0));
			}
		}

	}

	/**
	 * Does nothing when rv50 is already set. The lookup key falls back to evt, and result columns
	 * 0 to 3 go to rv50 to rv53, with null columns stored as "".
	 */
	private void buildTaxonomyValues(String taxonomyFilename) {
		if (!isNullOrEmpty("rv50")) {
			return;
		}

		setIfNull(TAXONOMY_KEY_VARIABLE, getString("evt"));
		try {
			MatchResult tranlateResult = ScriptEngineUtil.translate(
					getString(TAXONOMY_KEY_VARIABLE), taxonomyFilename);

			if (tranlateResult.found()) {
				String target = tranlateResult.getString(0);
				String subtarget = tranlateResult.getString(1);
				String action = tranlateResult.getString(2);
				String subaction = tranlateResult.getString(3);
				setString("rv50", target == null ? "" : target);
				setString("rv51", subtarget == null ? "" : subtarget);
				setString("rv52", action == null ? "" : action);
				setString("rv53", subaction == null ? "" : subaction);
			}

		} catch (Exception e) {
			ExceptionHandler.handle(logger, e);
		}
	}

	private void setControlFile() {
	}

	public String toString() {
		return this._event.toString();
	}

	private void translateIP_Country() {
		String country = "";
		String sip = getString("sip");
		MatchResult result = null;
		if ((sip != null) && (sip.trim().length() > 0)) {
			StringTokenizer st = new StringTokenizer(sip, ".");
			if (st.countTokens() == 4) {
				String oct1 = st.nextToken();
				String oct2 = st.nextToken();
				String oct3 = st.nextToken();
				String netAddress = oct1 + "." + oct2 + "." + oct3 + "." + 0;
				result = ScriptEngineUtil.translate(netAddress, "IP_To_Country.csv");
				if (!result.found()) {
					netAddress = oct1 + "." + oct2 + "." + 0 + "." + 0;
					result = ScriptEngineUtil.translate(netAddress, "IP_To_Country.csv");
					if (!result.found()) {
						netAddress = oct1 + "." + 0 + "." + 0 + "." + 0;
						result = ScriptEngineUtil.translate(netAddress,
								"IP_To_Country.csv");
						if (!result.found()) {
							country = "Unknown";
						} else {
							country = result.getString(0);
						}
					} else {
						country = result.getString(0);
					}
				} else {
					country = result.getString(0);
				}
			}
		}
		// "Unknown" is stored directly; any other country name is mapped through
		// Translate_Country.csv and kept unchanged when it has no entry.
		if (country.equals("Unknown")) {
			setString("rv29", country);
		} else {
			result = ScriptEngineUtil.translate(country,
					"Translate_Country.csv");
			if (result.found()) {
				setString("rv29", result.getString(0));
			} else {
				setString("rv29", country);
			}
		}
	}

	/**
	 * Checks only for null or zero length, so whitespace counts as a value.
	 */
	private boolean isNullOrEmpty(String key) {
		String val = getString(key);
		return (val == null) || (val.length() == 0);
	}
}
