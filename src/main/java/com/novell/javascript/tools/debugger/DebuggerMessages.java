package com.novell.javascript.tools.debugger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the debugger UI text in messages.properties of this package.
 */
public class DebuggerMessages {

	private static final String BUNDLE_NAME = "com.novell.javascript.tools.debugger.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private DebuggerMessages() {
	}

	/**
	 * Returns the text for the key, or the key between exclamation marks when there is none.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
