package zalmeno.ccs.comp.proxycollector.common;

import zalmeno.base.util.DSVBuilder;
import zalmeno.ccs.utilities.opensource.ScriptManager;
import zalmeno.db.object.Collector;
import zalmeno.db.object.CollectorPackage;
import zalmeno.db.object.CollectorPropertyContainer;
import zalmeno.db.object.Property;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Base of the script managers, which keep a collector's script directory.
 */
public abstract class BaseScriptManager implements ScriptManager {

	/**
	 * Creates a script manager.
	 * 
	 * @param collector the collector.
	 * @param instancesDir the name of the folder that holds collector instances.
	 */
	protected BaseScriptManager(Collector collector, String instancesDir) {
	}

	/**
	 * Writes {@code parameters.csv} into a collector directory, one {@code name,value} line per
	 * property of the container.
	 * 
	 * @param colPack the collector package.
	 * @param cpc the collector's properties.
	 * @param dir the collector directory.
	 * @throws IOException if the file cannot be written.
	 */
	public static void writeParameterFile(CollectorPackage colPack, CollectorPropertyContainer cpc, File dir) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(new File(dir, "parameters.csv")));
		try {
			for (Property prop : cpc.getProperties()) {
				DSVBuilder builder = new DSVBuilder();
				builder.addValue(prop.getName());
				builder.addValue(prop.getValue());
				out.write(builder.getCSV());
				out.newLine();
			}
		} finally {
			out.close();
		}
	}
}
