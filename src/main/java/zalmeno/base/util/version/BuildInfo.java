package zalmeno.base.util.version;

/**
 * Build facts read from the manifest of the jar that holds a class.
 */
public class BuildInfo {

	/**
	 * Returns the platform name, the manifest's Implementation-Title.
	 * 
	 * @param c a class of the jar.
	 * @return the platform name, or null where there is none.
	 */
	public static String getPlatformName(Class<?> c) {
		return c.getPackage().getImplementationTitle();
	}

	/**
	 * Returns the major version, the part of the manifest's Implementation-Version before the
	 * first dot.
	 * 
	 * @param c a class of the jar.
	 * @return the major version, or null where there is none.
	 */
	public static String getVersionMajor(Class<?> c) {
		String version = c.getPackage().getImplementationVersion();
		return version == null ? null : version.split("\\.")[0];
	}
}
