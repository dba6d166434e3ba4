// Stand-in for the Bukkit API: static access to the stand-in server.
package org.bukkit;

import java.util.logging.Logger;

public class Bukkit {

	public static Server server;

	public static Logger getLogger() {
		return server.logger;
	}

	public static Server getPluginManager() {
		return server;
	}

	public static Server getScheduler() {
		return server;
	}

	public static World getWorld(String name) {
		return server.world.getName().equals(name) ? server.world : null;
	}

	public static String getBukkitVersion() {
		return "1.12.2-R0.1-SNAPSHOT";
	}
}
