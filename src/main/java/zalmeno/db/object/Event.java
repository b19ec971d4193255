package zalmeno.db.object;

import zalmeno.base.datamodel.attribute.EsecValue;

import java.util.Map;
import java.util.TreeMap;

/**
 * An event: attribute values by name, kept sorted by name.
 */
public class Event {

	private final Map<String, EsecValue> attributes = new TreeMap<String, EsecValue>();

	/**
	 * Sets a string attribute.
	 * 
	 * @param name the attribute name.
	 * @param value the value; null removes the attribute.
	 */
	public void setAttribute(String name, String value) {
		setAttribute(name, value == null ? null : new EsecValue(value));
	}

	/**
	 * Sets an attribute.
	 * 
	 * @param name the attribute name.
	 * @param value the value; null removes the attribute.
	 */
	public void setAttribute(String name, EsecValue value) {
		if (value == null) {
			attributes.remove(name);
		}
		else {
			attributes.put(name, value);
		}
	}

	/**
	 * Returns an attribute.
	 * 
	 * @param name the attribute name.
	 * @return the value, or null if it is not set.
	 */
	public EsecValue getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Returns an attribute as text.
	 * 
	 * @param name the attribute name.
	 * @return the value's text, or null if it is not set.
	 */
	public String getStringAttribute(String name) {
		EsecValue value = attributes.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * Returns all attributes, sorted by name.
	 * 
	 * @return the attributes.
	 */
	public Map<String, EsecValue> getAttributeMap() {
		return attributes;
	}

	/** @return the event name, attribute {@code evt}. */
	public String getEvt() {
		return getStringAttribute("evt");
	}

	/** @return the destination IP, attribute {@code dip}. */
	public String getDestIp() {
		return getStringAttribute("dip");
	}

	/** @return the attribute {@code rt1}. */
	public String getRt1() {
		return getStringAttribute("rt1");
	}

	/** @return the attribute {@code rv31}. */
	public String getRv31() {
		return getStringAttribute("rv31");
	}

	/** @return the attribute {@code rv150}. */
	public String getRv150() {
		return getStringAttribute("rv150");
	}

	/** @return the XDAS class, attribute {@code xdasclass}, or null when unset. */
	public String getXDASClassValue() {
		return getStringAttribute("xdasclass");
	}

	/** @return the XDAS class as a number. */
	public int getXDASClass() {
		return Integer.parseInt(getXDASClassValue());
	}

	public String toString() {
		return attributes.toString();
	}
}
