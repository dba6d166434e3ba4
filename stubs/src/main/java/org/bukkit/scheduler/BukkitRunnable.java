// Stand-in for the Bukkit API: a task that the stand-in server runs by ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	// Kept by the server: the tick of the next run, the period (0 runs once) and whether it is cancelled
	public long next, period;
	public boolean cancelled;

	public void runTaskLater(JavaPlugin plugin, long delay) {
		Bukkit.server.schedule(this, delay, 0);
	}

	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		Bukkit.server.schedule(this, delay, period);
	}

	public void cancel() {
		cancelled = true;
	}
}
