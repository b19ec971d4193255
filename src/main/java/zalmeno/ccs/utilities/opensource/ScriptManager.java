package zalmeno.ccs.utilities.opensource;

import java.io.File;
import java.io.IOException;

/**
 * Keeps a collector's script directory.
 */
public interface ScriptManager {

	/**
	 * Returns the collector's script directory.
	 * 
	 * @return the directory.
	 */
	public File getCollectorDir();

	/**
	 * Brings the script directory up to date.
	 * 
	 * @return true if the directory is ready.
	 * @throws IOException if it cannot be updated.
	 */
	public boolean update() throws IOException;
}
