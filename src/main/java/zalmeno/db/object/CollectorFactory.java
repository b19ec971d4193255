package zalmeno.db.object;

/**
 * Creates collectors.
 */
public class CollectorFactory {

	/**
	 * Creates an empty collector.
	 * 
	 * @return the collector.
	 */
	public static Collector create() {
		return new Collector();
	}
}
