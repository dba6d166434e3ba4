// Stand-in for the Bukkit API: a player joined to the stand-in server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {

	private final Location location;
	private final PlayerInventory inventory = new PlayerInventory();
	public boolean online = true;

	public Player(String name, Location location, boolean op) {
		super(name, op);
		this.location = location;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(getName().getBytes());
	}

	public Location getLocation() {
		return location.clone();
	}

	/**
	 * Eye height is fixed at 1.62 above the feet; Bukkit uses the entity's current eye height,
	 * lower when sneaking.
	 */
	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean isOnline() {
		return online;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void playSound(Location l, Sound sound, float volume, float pitch) {
		Bukkit.server.print("["+getName()+"] sound "+sound);
	}
}
