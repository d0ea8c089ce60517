/*
 * Keeps each bar as a string and prints its changes, unlike BarAPI, which draws a boss health bar.
 */
package me.confuser.barapi;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Stand-in for the BarAPI plug-in: a boss bar a player, printed when shown, removed, or gone after its seconds. */
public class BarAPI {
	private static final Map<Player, String[]> bars = new HashMap<Player, String[]>();

	public static void setMessage(final Player player, String message, final int seconds) {
		final String[] bar = { message };
		bars.put(player, bar);
		print(player, "shown for " + seconds + " s: " + message);
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(null, () -> {
			if (bars.remove(player, bar)) {
				print(player, "gone after " + seconds + " s");
			}
		}, seconds * 20L);
	}

	public static boolean hasBar(Player player) {
		return bars.containsKey(player);
	}

	public static void removeBar(Player player) {
		if (bars.remove(player) != null) {
			print(player, "removed");
		}
	}

	private static void print(Player player, String change) {
		Bukkit.getServer().print("[bar of " + player.getName() + "] " + change);
	}
}
