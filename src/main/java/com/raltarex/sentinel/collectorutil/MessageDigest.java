/*
 * Wraps a java.security.MessageDigest for scripts. The script constructor picks the algorithm by
 * name, and getChecksum returns the lowercase hex digest of a string, which is 64 characters for
 * SHA-256's 32 bytes.
 */
package com.raltarex.sentinel.collectorutil;

import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class MessageDigest extends ScriptableObject {
	
	private static final long serialVersionUID = -1662121571348389461L;
	private java.security.MessageDigest digestInstance = null;
	/**
	 * Rhino uses this to build the prototype; an object made this way has no digest.
	 */
	public MessageDigest() {
		
	}
	
	@JSConstructor
	public MessageDigest(String algorithm) {
		try {
			digestInstance = java.security.MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw ScriptRuntime.throwError(Context.getCurrentContext(), ScriptRuntime.getTopCallScope(Context.getCurrentContext()), "MessageDigest.ctor: " + e.getMessage());
		}
	}
	
    @Override
	public String getClassName() {
		return "MessageDigest";
	}
	
    @JSFunction
    public Object getChecksum(String stringToChecksum) {
    	// The text is hashed as bytes in the platform default charset.
    	byte[] digestInput = stringToChecksum.getBytes();
    	byte[] digestValue = null;
    	// Every call on this object shares the one digest instance, so digest and reset run under
    	// a single lock.
    	synchronized(this) {
    		digestValue = digestInstance.digest(digestInput);
    		digestInstance.reset();
    	}
    	String hexString = String.valueOf(Hex.encodeHex(digestValue));
    	return Context.javaToJS(hexString, getParentScope());
    }
}
