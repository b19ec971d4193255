/*
 * Exposes Base64 decoding to Rhino scripts as a static function on the Base64Encoder constructor,
 * reading the decoded bytes as UTF-8 text.
 */
package com.raltarex.sentinel.collectorutil;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class Base64Encoder extends ScriptableObject {

	private static final long serialVersionUID = -2410183327148786703L;
	private static final Logger logger = Logger.getLogger(Base64Encoder.class.getName());

	public Base64Encoder() {
		
	} 

	/**
	 * The Base64 text is taken as bytes in the platform default charset before decoding. A null
	 * argument throws NullPointerException, and the empty string is returned if the UTF-8
	 * conversion fails.
	 */
	@JSStaticFunction
	public static String decodeBase64String(String encodedString) {
		String decodedString = "";
		byte[] decodedBytes = Base64.decodeBase64(encodedString.getBytes());
		
		try {
			decodedString = new String(decodedBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.INFO, "Could not able to decode into UTF-8 format as encoded String is not in proper format: {0} ", new Object[]{e.getMessage()});
		}
		return decodedString;
	}
	
	@Override
	public String getClassName() {
		return "Base64Encoder";
	}
		
}
