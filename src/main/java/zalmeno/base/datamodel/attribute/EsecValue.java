package zalmeno.base.datamodel.attribute;

/**
 * The value of one event attribute.
 */
public class EsecValue {

	private final String value;

	/**
	 * Creates a value.
	 * 
	 * @param value the attribute value.
	 */
	public EsecValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the attribute value.
	 */
	public String toString() {
		return value;
	}
}
