package zalmeno.db.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A collector package: its names, its script language and files, and its connection methods.
 */
public class CollectorPackage {

	private final String id;

	private final String name;

	private final String displayName;

	private final String scriptingLanguage;

	private final List<ScriptFile> scriptFiles = new ArrayList<ScriptFile>();

	private final List<ConnectionMethod> connectionMethods = new ArrayList<ConnectionMethod>();

	/**
	 * Creates a package with no script files and no connection methods.
	 * 
	 * @param id the package ID.
	 * @param name the package name.
	 * @param displayName the name shown to users.
	 * @param scriptingLanguage the script language, such as "javascript".
	 */
	public CollectorPackage(String id, String name, String displayName, String scriptingLanguage) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.scriptingLanguage = scriptingLanguage;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getScriptingLanguage() {
		return scriptingLanguage;
	}

	/**
	 * Returns the script files, in the order they are joined.
	 * 
	 * @return the modifiable list of script files.
	 */
	public List<ScriptFile> getScriptFiles() {
		return scriptFiles;
	}

	/**
	 * Returns the connection methods.
	 * 
	 * @return the modifiable list of connection methods.
	 */
	public List<ConnectionMethod> getConnectionMethods() {
		return connectionMethods;
	}
}
