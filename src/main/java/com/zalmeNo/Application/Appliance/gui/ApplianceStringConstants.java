/*
 * Keeps the fixed English labels as public string constants, read statically by the user-interface
 * code; the private constructor keeps the class from being instantiated.
 */
package com.zalmeNo.Application.Appliance.gui;

/**
 * Labels of the search dialog and the bracket matcher.
 */
public class ApplianceStringConstants {

	/**
	 * SEARCH and FIND hold the same text but are separate constants, so changing one leaves the
	 * other as it is.
	 */
	public static final String SEARCH = "Find";
	public static final String SEARCH_AND_REPLACE = "Find and Replace";
	public static final String TEXT_TO_FIND = "Find what:";
	public static final String FIND = "Find";
	public static final String RESTART = "Start Over";
	public static final String MENU_FILE_CLOSE = "Close";
	public static final String REPLACE_WITH = "Replace with:";
	public static final String REPLACE = "Replace";
	public static final String REPLACE_ALL = "Replace All";
	public static final String MATCH_CASE = "Match case";
	public static final String WHOLE_WORDS_ONLY = "Whole words only";
	public static final String FORWARD = "Forward";
	public static final String BACKWARD = "Backward";
	public static final String SELECT_ONE_PARENTHESIS = "Select one bracket: ( ) [ ] { }";

	/**
	 * Private, so callers read only the static fields.
	 */
	private ApplianceStringConstants() {
	}
}
