// Stand-in for the Bukkit API: a player clicked a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent {

	private final Player player;
	private final Block block;
	private final Action action;
	/**
	 * A plain flag; Bukkit splits cancelling into block-use and item-use results.
	 */
	private boolean cancelled;

	public PlayerInteractEvent(Player player, Block block, Action action) {
		this.player = player;
		this.block = block;
		this.action = action;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getClickedBlock() {
		return block;
	}

	public Action getAction() {
		return action;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
