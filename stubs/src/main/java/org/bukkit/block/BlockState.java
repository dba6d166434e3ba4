// Stand-in for the Bukkit API: a snapshot of a block's id and data.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.Lever;
import org.bukkit.material.MaterialData;

public class BlockState {

	private final Block block;
	private final int type;
	private final MaterialData data;

	BlockState(Block block) {
		this.block = block;
		type = block.getTypeId();
		data = block.getType()==Material.LEVER ? new Lever(block.getData()) : new MaterialData(block.getData());
	}

	public MaterialData getData() {
		return data;
	}

	public boolean update(boolean force) {
		return block.setTypeIdAndData(type, data.getData(), false);
	}
}
