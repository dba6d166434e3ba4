// Stand-in for the Bukkit API: a player's items.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerInventory {

	public final List<ItemStack> items = new ArrayList<ItemStack>();

	public void addItem(ItemStack... items) {
		this.items.addAll(Arrays.asList(items));
	}
}
