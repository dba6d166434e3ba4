// Stand-in for the Bukkit API: a short list of blocks and items with their numeric ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), WOOL(35), GOLD_BLOCK(41), IRON_BLOCK(42),
	DIAMOND_BLOCK(57), LEVER(69), EMERALD_BLOCK(133), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266),
	EMERALD(388);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id==id) {
				return material;
			}
		}
		return null;
	}
}
