package zalmeno.db.object;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Creates events and describes their attributes.
 */
public class EventFactory {

	private static final EventFactory INSTANCE = new EventFactory();

	private final MetaData metaData = new MetaData();

	/**
	 * Creates an event with no attributes.
	 * 
	 * @return the event.
	 */
	public static Event create() {
		return new Event();
	}

	/**
	 * Returns the shared factory.
	 * 
	 * @return the factory.
	 */
	public static EventFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the description of event attributes.
	 * 
	 * @return the metadata.
	 */
	public MetaData getMetaData() {
		return metaData;
	}

	/**
	 * The names of the attributes that {@link Event} reads by name.
	 */
	public static class MetaData {

		private final Set<String> names = Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList("evt", "dip", "rt1", "rv31", "rv150", "xdasclass")));

		/**
		 * Returns the attribute names.
		 * 
		 * @return the names.
		 */
		public Set<String> getAttributeNames() {
			return names;
		}
	}
}
