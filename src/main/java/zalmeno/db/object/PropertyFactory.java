package zalmeno.db.object;

/**
 * Creates properties.
 */
public class PropertyFactory {

	/**
	 * Creates an empty property.
	 * 
	 * @return the property.
	 */
	public static Property create() {
		return new Property();
	}
}
