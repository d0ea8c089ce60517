package me.solvolin.bossads;

import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for MCStats' MetricsLite: the statistics service it reported to can't be had, so it
 * sends nothing and says so in the log.
 */
public class MetricsLite {
	private final JavaPlugin plugin;

	public MetricsLite(JavaPlugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public void start() {
		Logger.getLogger("Minecraft").info("[" + plugin.getDescription().getName() + "] MetricsLite stand-in: no statistics are sent");
	}
}
