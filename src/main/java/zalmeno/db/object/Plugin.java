package zalmeno.db.object;

/**
 * A plugin, as its {@code plugin.xml} describes it, with the package it holds.
 */
public class Plugin {

	private final String id;

	private final String name;

	private final CollectorPackage pack;

	/**
	 * Creates a plugin.
	 * 
	 * @param id the plugin ID.
	 * @param name the plugin name.
	 * @param pack the package the plugin holds.
	 */
	public Plugin(String id, String name, CollectorPackage pack) {
		this.id = id;
		this.name = name;
		this.pack = pack;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public CollectorPackage getPackage() {
		return pack;
	}
}
