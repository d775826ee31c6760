// Stand-in for Bukkit's BukkitRunnable: a task put on the server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	public long due;
	public long period;

	public void runTaskLater(Plugin plugin, long delay) {
		runTaskTimer(plugin, delay, 0);
	}

	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		this.due = Bukkit.getServer().ticks + delay;
		this.period = period;
		Bukkit.getServer().tasks.add(this);
		return () -> Bukkit.getServer().tasks.remove(this);
	}
}
