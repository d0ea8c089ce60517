package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's scheduler: delayed tasks run on the server's thread when their tick comes (20 a second). */
public class BukkitScheduler {
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	private long currentTick;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		long due = currentTick + Math.max(1, delay);
		if (!tasks.containsKey(due)) {
			tasks.put(due, new ArrayList<Runnable>());
		}
		tasks.get(due).add(task);
	}

	/** Goes on one tick and runs the tasks due then. */
	public void tick() {
		List<Runnable> due = tasks.remove(++currentTick);
		if (due != null) {
			for (Runnable task : due) {
				task.run();
			}
		}
	}
}
