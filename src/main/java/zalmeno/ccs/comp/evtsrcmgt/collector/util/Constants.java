/*
 * Shared names for the severity translation file and for the script variable keys.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

public class Constants {

	public static final String FILENAME_SEVERITY_TRANSLATION = "severity_translation.csv";

	public static final String VARIABLE_CONTROL_KEY = "s_Control_Key";

	public static final String VARIABLE_TAXONOMY_KEY = "s_Taxonomy_Key";

	public static final String VARIABLE_CONTROL_FILE_NAME = "s_Control_File_Name";
}
