package zalmeno.ccs.comp.proxycollector.common;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The event source management identifiers: each is read from the connector data key
 * {@code s_<name>ID} into the event attribute {@code <name>ID}.
 */
public class DeviceEventTags {

	private static final Map<String, EventTag> TAGS = new LinkedHashMap<String, EventTag>();

	public static final EventTag COLLECTOR = tag("Collector");

	public static final EventTag EVENT_SRC_GROUP = tag("EventSourceGroup");

	public static final EventTag EVENT_SRC = tag("EventSource");

	public static final EventTag EVENT_SRC_MANAGER = tag("EventSourceManager");

	private static EventTag tag(String name) {
		EventTag ret = new EventTag("s_" + name + "ID", name + "ID");
		TAGS.put(name, ret);
		return ret;
	}

	/**
	 * Returns a tag by name.
	 * 
	 * @param name the name, such as "EventSource".
	 * @return the tag, or null if there is none of that name.
	 */
	public static EventTag getEventTag(String name) {
		return TAGS.get(name);
	}

	/**
	 * Returns all tags.
	 * 
	 * @return the tags.
	 */
	public static Collection<EventTag> getAllEventTags() {
		return Collections.unmodifiableCollection(TAGS.values());
	}
}
