package zalmeno.db.object;

/**
 * Creates collector property containers.
 */
public class CollectorPropertyContainerFactory {

	/**
	 * Creates an empty container.
	 * 
	 * @return the container.
	 */
	public static CollectorPropertyContainer create() {
		return new CollectorPropertyContainer();
	}
}
