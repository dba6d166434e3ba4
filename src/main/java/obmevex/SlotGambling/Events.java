/*
 * Handles player clicks on levers and other blocks, both to build new slot machines and to play
 * existing ones. A player with an entry in creating first clicks a lever, which is stored in
 * selectedLever. They then click any non-lever block, which becomes the middle column passed to
 * Machine.createMachine. Outside creation, right-clicking a machine's lever charges its price and
 * starts it through Machine, while left-clicking shows its info. Quitting clears both per-player
 * maps.
 */
package obmevex.SlotGambling;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.material.Lever;
import org.bukkit.scheduler.BukkitRunnable;

public class Events implements Listener {

	Main main;
	/**
	 * Player UUID to the name of the machine they are creating; having a key here is what puts a
	 * player in creation mode.
	 */
	HashMap<UUID,String> creating;
	/**
	 * Lever picked during creation; only the first lever click is stored, and later lever clicks
	 * are neither stored nor cancelled.
	 */
	HashMap<UUID,Block> selectedLever;
	
	public Events(Main main) {
		this.main = main;
		creating = new HashMap<UUID,String>();
		selectedLever = new HashMap<UUID,Block>();
	}
	
	@EventHandler
	public void onBlockClick(PlayerInteractEvent e) {
		UUID uuid = e.getPlayer().getUniqueId();
		if (e.getClickedBlock()!=null) {
			if (e.getClickedBlock().getType()==Material.LEVER) {
				if (creating.containsKey(uuid)) {
					if (!selectedLever.containsKey(uuid)) {
						// Cancelled so the selecting click does not toggle the lever.
						e.setCancelled(true);
						selectedLever.put(uuid,e.getClickedBlock());
						e.getPlayer().sendMessage(main.addPrefix(main.langFile.getString(main.m+"Select-block")));
					}
				}else {
					String machine = main.machine.getLeverMachine(e.getClickedBlock());
					if (machine!=null) {
						if (e.getAction()==Action.RIGHT_CLICK_BLOCK) {
							if (!main.machine.isRunning(machine)) {
								// With no economy hooked (econ null) success stays true, so the
								// machine runs for free.
								double money = main.machine.loadedMachines.get(machine).price;
								boolean success = true;
								if (main.econ!=null) {
									success = main.econ.withdrawPlayer(e.getPlayer(), money).transactionSuccess();
								}
								if (success) {
									main.machine.startMachine(e.getPlayer(), machine);
									// Flip the lever back off shortly after it was pulled
									BukkitRunnable br = new BukkitRunnable() {
										public void run() {
											// Re-reads the clicked block 8 ticks later and casts
											// its data to Lever, so the block must still be a
											// lever at that time.
											Lever lever = (Lever) e.getClickedBlock().getState().getData();
											lever.setPowered(false);
											e.getClickedBlock().setData(lever.getData());
											e.getClickedBlock().getState().update(true);
										}
									};
									br.runTaskLater(main, 8l);
								}else {
									// Cancelled so the lever stays off when payment fails.
									e.setCancelled(true);
									e.getPlayer().sendMessage(main.addPrefix(main.langFile.getString(main.m+"No-money").replace("%price%", String.valueOf(money))));
								}
							}else {
								e.setCancelled(true);
								e.getPlayer().sendMessage(main.addPrefix(main.langFile.getString(main.m+"Already-running")));
							}
						}else if (e.getAction()==Action.LEFT_CLICK_BLOCK) {
							e.setCancelled(true);
							main.machine.sendMachineInfo(e.getPlayer(), machine);
						}
					}
				}
			}else {
				// A non-lever click finishes creation only after a lever has been chosen; the
				// clicked block becomes Column2.
				if (creating.containsKey(uuid) && selectedLever.containsKey(uuid)) {
					e.setCancelled(true);
					String name = creating.get(uuid);
					boolean created = main.machine.createMachine(e.getPlayer(), selectedLever.get(uuid), e.getClickedBlock(), name);
					// Both entries are cleared even when createMachine fails, so the player must
					// start creation over.
					selectedLever.remove(uuid);
					creating.remove(uuid);
					if (created) {e.getPlayer().sendMessage(main.addPrefix(main.langFile.getString(main.m+"Machine-created").replace("%machine%", name)));}
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e) {
		creating.remove(e.getPlayer().getUniqueId());
		selectedLever.remove(e.getPlayer().getUniqueId());
	}
}
