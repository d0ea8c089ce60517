package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's PluginDescriptionFile: a plug-in's name, version, authors, main class and commands. */
public final class PluginDescriptionFile {
	private final String name;
	private final String version;
	private final String main;
	private final List<String> authors;
	private final Set<String> commands;

	/** Reads a plugin.yml. */
	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream in) {
		// Unlike Bukkit, a missing name, version or main is not rejected here.
		Map<String, Object> yaml = new Yaml().load(in);
		name = (String) yaml.get("name");
		version = String.valueOf(yaml.get("version"));
		main = (String) yaml.get("main");
		// Bukkit also reads a single author key; this stub ignores it.
		authors = yaml.containsKey("authors") ? (List<String>) yaml.get("authors") : Collections.<String>emptyList();
		commands = yaml.containsKey("commands") ? ((Map<String, Object>) yaml.get("commands")).keySet()
				: Collections.<String>emptySet();
	}

	public PluginDescriptionFile(String name, String version, String main) {
		this.name = name;
		this.version = version;
		this.main = main;
		this.authors = Collections.emptyList();
		this.commands = Collections.emptySet();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public List<String> getAuthors() {
		return authors;
	}

	public Set<String> getCommands() {
		return commands;
	}
}
