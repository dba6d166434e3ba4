// Stand-in for the usage-statistics client that a plug-in build carries in its own package: no
// statistics service is reachable here, so it sends nothing.
package obmevex.SlotGambling;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

	public Metrics(JavaPlugin plugin) {
	}
}
