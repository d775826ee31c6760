// Stand-in for Bukkit's JavaPlugin: set up by the console from plugin.yml, with its commands, data folder and config.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File dataFolder;
	private FileConfiguration config;

	@SuppressWarnings("unchecked")
	public void init(Server server, Map<String, Object> description) {
		this.server = server;
		dataFolder = new File(server.container, "plugins/" + description.get("name"));
		for (Map.Entry<String, Map<String, Object>> c : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()) {
			server.commands.put(c.getKey(), new PluginCommand(c.getKey(), (String) c.getValue().get("usage")));
		}
	}

	public abstract void onEnable();

	public Server getServer() {
		return server;
	}

	public PluginCommand getCommand(String name) {
		return server.commands.get(name);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration(new File(dataFolder, "config.yml"));
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save();
		} catch (IOException e) {
			e.printStackTrace(server.out);
		}
	}

	/**
	 * Writes the config held in memory, while Bukkit copies the jar's bundled config.yml.
	 */
	public void saveDefaultConfig() {
		if (!new File(dataFolder, "config.yml").exists()) {
			saveConfig();
		}
	}
}
