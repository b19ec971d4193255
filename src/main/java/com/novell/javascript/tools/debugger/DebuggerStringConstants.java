/*
 * Resolves each user-visible debugger text once, when the class initializes, by passing a key of
 * the form DebuggerStringConstants.N to DebuggerMessages.getString and keeping the result in a
 * public static final String. The text is fixed from then on, and an exception thrown by any
 * lookup stops the class from initializing, so none of its fields can then be read.
 */
package com.novell.javascript.tools.debugger;

/**
 * Key suffixes follow declaration order, from 0 at SELECT_DEBUGGING_MODE to 43 at
 * END_OF_FILE_TITLE, so a constant added at the end takes the suffix 44.
 */
public class DebuggerStringConstants {

	/**
	 * Keys 0 to 7 back the mode-choice, button and file-path labels.
	 */
	public static final String SELECT_DEBUGGING_MODE = DebuggerMessages.getString("DebuggerStringConstants.0");
	public static final String BUTTON_OK = DebuggerMessages.getString("DebuggerStringConstants.1");
	public static final String BUTTON_CANCEL=DebuggerMessages.getString("DebuggerStringConstants.2");
	public static final String FULL_INPUT_FILE_PATH=DebuggerMessages.getString("DebuggerStringConstants.3");
	public static final String FULL_OUTPUT_FILE_PATH=DebuggerMessages.getString("DebuggerStringConstants.4");
	public static final String BUTTON_BROWSE=DebuggerMessages.getString("DebuggerStringConstants.5");
	public static final String STANDALONE_MODE=DebuggerMessages.getString("DebuggerStringConstants.6");	
	public static final String CONNECTED_MODE=DebuggerMessages.getString("DebuggerStringConstants.7");
	/**
	 * Keys 8 to 13 are prompts and error texts for those choices; each is stored exactly as
	 * returned, with nothing formatted in here.
	 */
	public static final String MSG_SELECT_DEBUGGING_MODE=DebuggerMessages.getString("DebuggerStringConstants.8");
	public static final String STANDALONE_CONFIG_ERROR=DebuggerMessages.getString("DebuggerStringConstants.9");
	public static final String MSG_INVALID_INPUT_FILE=DebuggerMessages.getString("DebuggerStringConstants.10");
	public static final String MSG_INVALID_OUTPUT_FILE=DebuggerMessages.getString("DebuggerStringConstants.11");
	public static final String SELECT_INPUT_DATA_FILE=DebuggerMessages.getString("DebuggerStringConstants.12");
	public static final String SELECT_OUTPUT_FILE=DebuggerMessages.getString("DebuggerStringConstants.13");
	/**
	 * Keys 14 to 17 hold the session and exception messages.
	 */
	public static final String INIT_DEBUG_CALLBACK_FAILED=DebuggerMessages.getString("DebuggerStringConstants.14");
	public static final String ERROR_OPEN_DEBUG_SESSION=DebuggerMessages.getString("DebuggerStringConstants.15");
	public static final String EXCEPTION_MESSAGE=DebuggerMessages.getString("DebuggerStringConstants.16");
	public static final String EXCEPTION_IN_SCRIPT=DebuggerMessages.getString("DebuggerStringConstants.17");
	/**
	 * Keys 18 to 26 are short labels; CONETXT is the field's actual spelling, so references must
	 * use it as written.
	 */
	public static final String EXPRESSION= DebuggerMessages.getString("DebuggerStringConstants.18");
	public static final String VALUE = DebuggerMessages.getString("DebuggerStringConstants.19");
	public static final String NAME = DebuggerMessages.getString("DebuggerStringConstants.20");
	public static final String THIS = DebuggerMessages.getString("DebuggerStringConstants.21");
	public static final String VARIABLES = DebuggerMessages.getString("DebuggerStringConstants.22");
	public static final String CONETXT = DebuggerMessages.getString("DebuggerStringConstants.23");
	public static final String LOCALS = DebuggerMessages.getString("DebuggerStringConstants.24");
	public static final String EVALUATE = DebuggerMessages.getString("DebuggerStringConstants.25");
	public static final String WATCH = DebuggerMessages.getString("DebuggerStringConstants.26");
	/**
	 * Keys 27 to 32 are the looked-up display texts for the step, run, pause and stop controls,
	 * unlike the same-named constants in SwingGuiHelper, which are fixed identifiers.
	 */
	public static final String STEP_IN=DebuggerMessages.getString("DebuggerStringConstants.27");
	public static final String STEP_OUT=DebuggerMessages.getString("DebuggerStringConstants.28");
	public static final String STEP_OVER=DebuggerMessages.getString("DebuggerStringConstants.29");
	public static final String RUN=DebuggerMessages.getString("DebuggerStringConstants.30");
	public static final String PAUSE=DebuggerMessages.getString("DebuggerStringConstants.31");
	public static final String STOP=DebuggerMessages.getString("DebuggerStringConstants.32");
	/**
	 * Keys 33 to 40 cover the exception, reading, compile and run errors and the go-to-line
	 * prompt.
	 */
	public static final String EXCEPTION=DebuggerMessages.getString("DebuggerStringConstants.33");
	public static final String THROW_EXP=DebuggerMessages.getString("DebuggerStringConstants.34");
	public static final String ERROR_READING=DebuggerMessages.getString("DebuggerStringConstants.35");
	public static final String UNRECOGNIZED_ES=DebuggerMessages.getString("DebuggerStringConstants.36");
	public static final String ERROR_COMPILING=DebuggerMessages.getString("DebuggerStringConstants.37");
	public static final String RUN_ERROR_FOR=DebuggerMessages.getString("DebuggerStringConstants.38");
	public static final String ENTER_LINE_NUMBER=DebuggerMessages.getString("DebuggerStringConstants.39");
	public static final String GOTO_LINE=DebuggerMessages.getString("DebuggerStringConstants.40");
	/**
	 * LOCATION1 and the end-of-file message and title use the final three keys, 41 to 43.
	 */
	public static final String LOCATION1=DebuggerMessages.getString("DebuggerStringConstants.41");
	public static final String END_OF_FILE_MESSAGE=DebuggerMessages.getString("DebuggerStringConstants.42");
	public static final String END_OF_FILE_TITLE=DebuggerMessages.getString("DebuggerStringConstants.43");

}
