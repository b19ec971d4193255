/*
 * Declares the Swing hooks the debugger relies on: an icon URL for an action type, a key listener
 * for a text component and exception reporting, plus six action names whose values equal their
 * identifiers.
 */
package com.novell.javascript.tools.debugger;

import java.awt.event.KeyListener;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.text.JTextComponent;

/**
 * Abstracts helper methods as necessary for Swing
 *
 */
public interface SwingGuiHelper {
	String STEP_IN="STEP_IN";
	String STEP_OUT="STEP_OUT";
	String STEP_OVER="STEP_OVER";
	String RUN="RUN";
	String PAUSE="PAUSE";
	String STOP="STOP";
	
	URL getImageIconURL(final String imageIconType);
	KeyListener getKeyListener(final JTextComponent textComponent);
	void handleException(final Logger logger, Throwable ex, String title, Object topframe);
}
