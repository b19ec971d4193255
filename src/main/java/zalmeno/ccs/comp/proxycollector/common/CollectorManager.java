package zalmeno.ccs.comp.proxycollector.common;

import com.zalmeno.util.logging.ExceptionHandler;

import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorPluginCacheManager;
import zalmeno.db.object.Collector;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Logger;

/**
 * Class loaders for collectors.
 */
public class CollectorManager {

	private static final Logger logger = Logger.getLogger(CollectorManager.class.getName());

	/**
	 * Returns a class loader over the {@code *.jar} files in a collector's directory.
	 * 
	 * @param collector the collector.
	 * @param dir the collector directory.
	 * @return the class loader, or null where the directory holds no jar or a jar cannot be
	 *         named by a URL.
	 */
	public static ClassLoader createClassLoader(Collector collector, File dir) {
		try {
			return ConnectorPluginCacheManager.getClassLoader(collector.getPlugin().getPackage(), dir);
		}
		catch (MalformedURLException e) {
			ExceptionHandler.handle(logger, e);
			return null;
		}
	}
}
