package com.zalmeno.uuid;

import zalmeno.base.datamodel.attribute.EsecUuid;

import java.util.UUID;

/**
 * Creates new unique identifiers.
 */
public class UUIDGenerator {

	/**
	 * Returns a new random identifier.
	 * 
	 * @return the new identifier.
	 */
	public static EsecUuid generate() {
		return new EsecUuid(UUID.randomUUID().toString());
	}
}
