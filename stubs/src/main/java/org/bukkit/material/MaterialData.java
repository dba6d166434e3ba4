// Stand-in for the Bukkit API: the data value of a block.
package org.bukkit.material;

public class MaterialData {

	byte data;

	public MaterialData(byte data) {
		this.data = data;
	}

	public byte getData() {
		return data;
	}
}
