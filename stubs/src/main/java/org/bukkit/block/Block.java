// Stand-in for the Bukkit API: a view on one position of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	private int[] stored() {
		return world.blocks.getOrDefault(x+","+y+","+z, new int[2]);
	}

	public Material getType() {
		return Material.getMaterial(getTypeId());
	}

	public int getTypeId() {
		return stored()[0];
	}

	public byte getData() {
		return (byte) stored()[1];
	}

	/**
	 * applyPhysics is ignored here; in Bukkit true triggers physics updates for neighbouring
	 * blocks.
	 */
	public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
		world.blocks.put(x+","+y+","+z, new int[] {type, data});
		return true;
	}

	public void setData(byte data) {
		setTypeIdAndData(getTypeId(), data, false);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public World getWorld() {
		return world;
	}

	public BlockState getState() {
		return new BlockState(this);
	}
}
