// Stand-in for the Bukkit API: a lever's data, powered in bit 8.
package org.bukkit.material;

public class Lever extends MaterialData {

	public Lever(byte data) {
		super(data);
	}

	public void setPowered(boolean powered) {
		data = (byte) (powered ? data | 8 : data & ~8);
	}
}
