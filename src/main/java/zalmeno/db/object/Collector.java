/*
 * A mutable bean for a collector's name, ID, plugin and plugin ID; each is set on its own, so
 * nothing keeps the plugin ID matching the plugin.
 */
package zalmeno.db.object;

/**
 * A collector: one running instance of a collector package.
 */
public class Collector {

	private String name;

	private String id;

	private Plugin plugin;

	private String pluginId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Null until setPlugin is called; CollectorManager reads the package through it.
	 */
	public Plugin getPlugin() {
		return plugin;
	}

	public void setPlugin(Plugin plugin) {
		this.plugin = plugin;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}
}
