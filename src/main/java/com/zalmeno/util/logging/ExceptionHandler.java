package com.zalmeno.util.logging;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs caught exceptions in one place, at SEVERE with the throwable attached.
 */
public class ExceptionHandler {

	/**
	 * Logs a throwable with its own text as the message.
	 * 
	 * @param logger the logger to write to.
	 * @param t the throwable caught.
	 */
	public static void handle(Logger logger, Throwable t) {
		logger.log(Level.SEVERE, String.valueOf(t), t);
	}

	/**
	 * Logs a throwable with a message formatted by {@link MessageFormat}.
	 * 
	 * @param logger the logger to write to.
	 * @param t the throwable caught.
	 * @param message the message pattern.
	 * @param params the values for the pattern's tokens.
	 */
	public static void handle(Logger logger, Throwable t, String message, Object... params) {
		logger.log(Level.SEVERE, MessageFormat.format(message, params), t);
	}
}
