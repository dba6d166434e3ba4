// Stand-in for the Bukkit API: a world that stores a block id and data per position, air elsewhere.
package org.bukkit;

import java.util.HashMap;

import org.bukkit.block.Block;

public class World {

	private final String name;
	public final HashMap<String,int[]> blocks = new HashMap<String,int[]>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(Location l) {
		return new Block(this, l.getBlockX(), l.getBlockY(), l.getBlockZ());
	}

	public void playSound(Location l, Sound sound, float volume, float pitch) {
		Bukkit.server.print("sound "+sound+" at "+l);
	}

	public void playEffect(Location l, Effect effect, int data) {
		Bukkit.server.print("effect "+effect+" at "+l);
	}
}
