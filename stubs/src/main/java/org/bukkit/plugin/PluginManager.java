package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's PluginManager: loads, enables and disables the plug-ins of the stand-in server. */
public class PluginManager {
	private final Server server;
	private final File folder;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();

	/** folder: the plugins folder, where each plug-in gets a data folder under its name. */
	public PluginManager(Server server, File folder) {
		this.server = server;
		this.folder = folder;
	}

	/** Loads a plug-in jar (or classes folder) as a server does: its plugin.yml, then its main class. */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		URL url = loader.findResource("plugin.yml");
		if (url == null) {
			throw new IOException(file + " holds no plugin.yml");
		}
		PluginDescriptionFile description;
		try (InputStream in = url.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).newInstance();
		addPlugin(plugin, description, loader);
		return plugin;
	}

	public void addPlugin(JavaPlugin plugin, PluginDescriptionFile description, URLClassLoader loader) {
		plugin.init(server, description, new File(folder, description.getName()), loader);
		plugins.put(description.getName(), plugin);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public List<JavaPlugin> getPlugins() {
		return new ArrayList<JavaPlugin>(plugins.values());
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(true);
	}

	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
	}
}
