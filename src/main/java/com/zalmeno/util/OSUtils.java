package com.zalmeno.util;

/**
 * Facts about the operating system, read from the {@code os.name} system property.
 */
public class OSUtils {

	/**
	 * Returns the operating system name.
	 * 
	 * @return the value of {@code os.name}.
	 */
	public static String getOSName() {
		return System.getProperty("os.name");
	}

	/**
	 * Determines if the operating system is Windows.
	 * 
	 * @return true if the name contains "windows", in any case.
	 */
	public static boolean isWindowsOS() {
		return getOSName().toLowerCase().contains("windows");
	}
}
