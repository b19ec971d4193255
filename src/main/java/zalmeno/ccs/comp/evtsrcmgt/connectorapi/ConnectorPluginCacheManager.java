package zalmeno.ccs.comp.evtsrcmgt.connectorapi;

import zalmeno.db.object.CollectorPackage;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loaders for collector packages that ship their own jars.
 */
public class ConnectorPluginCacheManager {

	/**
	 * Returns a class loader over the {@code *.jar} files in a collector directory.
	 * 
	 * @param colPack the collector package.
	 * @param dir the collector directory.
	 * @return the class loader, or null where the directory holds no jar.
	 * @throws MalformedURLException if a jar's path cannot be made a URL.
	 */
	public static ClassLoader getClassLoader(CollectorPackage colPack, File dir) throws MalformedURLException {
		File[] jars = dir.listFiles(new FilenameFilter() {
			public boolean accept(File d, String name) {
				return name.endsWith(".jar");
			}
		});
		if (jars == null || jars.length == 0) {
			return null;
		}
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		return new URLClassLoader(urls, ConnectorPluginCacheManager.class.getClassLoader());
	}
}
