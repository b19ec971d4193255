package zalmeno.db.object;

/**
 * A script file of a collector package.
 */
public class ScriptFile {

	private final String filename;

	/**
	 * Creates a script file entry.
	 * 
	 * @param filename the file name, relative to the collector directory.
	 */
	public ScriptFile(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}
}
