// Stand-in for the Bukkit API: the effect that the plug-in plays.
package org.bukkit;

public enum Effect {
	NOTE
}
