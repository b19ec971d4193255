package zalmeno.base.datamodel.attribute;

import java.util.UUID;

/**
 * A UUID attribute value. It is read from the dashed form or from 32 hex digits, and
 * {@link #toString()} gives the dashed form.
 */
public class EsecUuid extends EsecValue {

	/**
	 * Creates a UUID value.
	 * 
	 * @param uuid the UUID, dashed or as 32 hex digits.
	 * @throws IllegalArgumentException if the text is no UUID.
	 */
	public EsecUuid(String uuid) {
		super(UUID.fromString(uuid.length() == 32 ? uuid.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5") : uuid).toString());
	}

	/**
	 * Returns the UUID as 32 hex digits.
	 * 
	 * @return the hex digits.
	 */
	public String toHexString() {
		return toString().replace("-", "");
	}
}
