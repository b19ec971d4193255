package zalmeno.ccs.comp.proxycollector.common;

/**
 * A value that a collector's connector data carries in a script variable and that its events
 * carry in an attribute.
 */
public class EventTag {

	private final String scriptVariable;

	private final String eventTag;

	/**
	 * Creates a tag.
	 * 
	 * @param scriptVariable the connector data key.
	 * @param eventTag the event attribute name.
	 */
	public EventTag(String scriptVariable, String eventTag) {
		this.scriptVariable = scriptVariable;
		this.eventTag = eventTag;
	}

	/**
	 * Returns the connector data key.
	 * 
	 * @return the key.
	 */
	public String getScriptVariable() {
		return scriptVariable;
	}

	/**
	 * Returns the event attribute name.
	 * 
	 * @return the attribute name.
	 */
	public String getEventTag() {
		return eventTag;
	}
}
