/*
 * Keeps the slot machines described by the YAML files in main.mdir and runs their spins. load()
 * and loadMachine fill loadedMachines by building a MachineInterface from each file. createMachine
 * writes a new file from the bundled DefaultMachine.yml with the lever and three column positions,
 * then loads it. startMachine schedules one repeating task per machine name and keeps it in
 * running, which isRunning checks before a start and cancelTask clears when a spin ends or a
 * machine is unloaded. Each spin scrolls three-block reels, stops them left to right and pays out
 * when the middle row matches.
 */
package obmevex.SlotGambling;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Machine {
	
	public Main main;
	public HashMap<String,MachineInterface> loadedMachines;
	public HashMap<String,BukkitRunnable> running;
	
	public Machine(Main main) {
		this.main = main;
		loadedMachines = new HashMap<String,MachineInterface>();
		running = new HashMap<String,BukkitRunnable>();
	}
	
	public void load() {
		// Tasks are cancelled before the maps are replaced, since otherwise the old runnables
		// would keep scrolling blocks with no entry left to cancel them.
		for (String machine : running.keySet()) {
			running.get(machine).cancel();
		}
		loadedMachines = new HashMap<String,MachineInterface>();
		running = new HashMap<String,BukkitRunnable>();
		for (File machine : main.mdir.listFiles()) {
			// A file missing a required key is skipped and logged under its name without ".yml".
			if (!loadMachine(machine)) {
				Bukkit.getLogger().info(main.addPrefix(main.langFile.getString(main.m+"Missing-param").replace("%machine%", machine.getName().replace(".yml", ""))));
			}
		}
	}
	
	/**
	 * Speed is not required; when it is absent MachineInterface leaves speed at 0, which gives the
	 * slowest period.
	 */
	public boolean hasAllParameters(YamlConfiguration machineFile) {
		if (machineFile.contains("Blocks") &&
		machineFile.contains("Price") &&
		machineFile.contains("Lever") &&
		machineFile.contains("Column1") &&
		machineFile.contains("Column2") &&
		machineFile.contains("Column3")) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public boolean createMachine(Player p, Block Lever, Block Column, String machineName) {
		// If the file already exists, createNewFile leaves it alone and the later save overwrites
		// it with the defaults plus new positions.
		File file = new File(main.mdir.getPath()+"/"+machineName+".yml");
		try {
			file.createNewFile();
			Reader defConfigStream = new InputStreamReader(main.getResource("DefaultMachine.yml"), "UTF8");
			YamlConfiguration yml = YamlConfiguration.loadConfiguration(defConfigStream);
			defConfigStream.close();
			
			Location lvr = Lever.getLocation();
			// Positions are stored as world//x//y//z, the format MachineInterface splits on "//".
			yml.set("Lever", lvr.getWorld().getName()+"//"+lvr.getBlockX()+"//"+lvr.getBlockY()+"//"+lvr.getBlockZ());
			
			Location col2 = Column.getLocation().add(0.5,0,0.5);
			Location playerl = p.getLocation();
			
			// Horizontal direction from the column toward the player. Y is dropped after
			// normalizing, so its length is 0.707 only when player and column are level. For
			// example, a player 3 blocks east at the same height gives (3,0,0), then (1,0,0), then
			// (0.707,0,0).
			Vector v = (new Vector(
					playerl.getBlockX()-col2.getBlockX(),
					playerl.getBlockY()-col2.getBlockY(),
					playerl.getBlockZ()-col2.getBlockZ())
						 ).normalize().setY(0).multiply(0.707);
			double angleconst = Math.toRadians(90f);
			double currentX = v.getX();
			double currentZ = v.getZ();
			
			// Rotate the direction to the player around the Y axis to place the side columns
			double cosine = Math.cos(angleconst);
			double sine = Math.sin(angleconst);
			// A 90 degree turn maps (x,z) to (-z,x), so (0.707,0,0) becomes roughly (0,0,0.707).
			// That is sideways relative to the player, which is where the outer columns go.
			Vector vrow = new Vector(cosine * currentX - sine * currentZ, v.getY(), sine * currentX + cosine * currentZ);
			Vector nvrow = vrow.clone().multiply(-1);
			// Two half steps with block snapping land two blocks to the side. From Column2's
			// centre at z+0.5, adding 0.707 gives z+1.207, which snaps to block z+1 and recentres
			// at z+1.5. Adding 0.707 again gives z+2.207, which snaps to block z+2.
			Location col1 = col2.clone().add(vrow).getBlock().getLocation().add(0.5,0,0.5).add(vrow).getBlock().getLocation();
			Location col3 = col2.clone().add(nvrow).getBlock().getLocation().add(0.5,0,0.5).add(nvrow).getBlock().getLocation();
			yml.set("Column1", col1.getWorld().getName()+"//"+col1.getBlockX()+"//"+col1.getBlockY()+"//"+col1.getBlockZ());
			yml.set("Column2", col2.getWorld().getName()+"//"+col2.getBlockX()+"//"+col2.getBlockY()+"//"+col2.getBlockZ());
			yml.set("Column3", col3.getWorld().getName()+"//"+col3.getBlockX()+"//"+col3.getBlockY()+"//"+col3.getBlockZ());
			yml.set("Speed", 2);
			yml.save(file);
			// Loading right away registers the new machine so its lever works without a reload.
			return loadMachine(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean loadMachine(File machine) {
		YamlConfiguration machineFile = YamlConfiguration.loadConfiguration(machine);
		String name = machine.getName().replace(".yml", "");
		if (hasAllParameters(machineFile)) {
			loadedMachines.put(name, new MachineInterface(machine));
			return true;
		}
		return false;
	}
	
	public void unloadMachine(String machineName) {
		loadedMachines.remove(machineName);
		cancelTask(machineName);
	}
	
	public void removeMachine(String machineName) {
		unloadMachine(machineName);
		new File(main.mdir.getPath()+"/"+machineName+".yml").delete();
	}
	
	public String getLeverMachine(Block lever) {
		for (String machine : loadedMachines.keySet()) {
			// Matches by comparing Location strings across all loaded machines and returns the
			// first hit, or null when the block is no machine's lever.
			if (loadedMachines.get(machine).blockPositions.get("Lever").getLocation().toString().equals(lever.getLocation().toString())) {
				return machine;
			}
		}
		return null;
	}
	
	public boolean isRunning(String machine) {
		return running.containsKey(machine);
	}
	
	public void sendMachineInfo(Player player, String machineName) {
		MachineInterface machine = loadedMachines.get(machineName);
		player.sendMessage(ChatColor.DARK_GRAY+"-----------{ "+ChatColor.BLUE+machineName+ChatColor.DARK_GRAY+" }-----------");
		player.sendMessage(ChatColor.GOLD+"  Price: "+ChatColor.GRAY+machine.price+"$");
		player.sendMessage(ChatColor.GOLD+"  Rewards:");
		for (String material : machine.blockInfo.keySet()) {
			String[] mtrl = material.split("-");
			// A prize with one field is money; otherwise the first field is a material id and the
			// second field is shown after its name.
			String[] prizeinfo = String.valueOf(machine.blockInfo.get(material).get("Prize")).split("-");
			String prize = null;
			if (prizeinfo.length==1) {
				prize = prizeinfo[0]+"$";
			}else {
				prize = Material.getMaterial(Integer.parseInt(prizeinfo[0])).name()+"-"+prizeinfo[1];
			}
			Material type = Material.getMaterial(Integer.valueOf(mtrl[0]));
			player.sendMessage(ChatColor.GOLD+"    - "+ChatColor.GRAY+type.toString().toLowerCase()+":"+mtrl[1]+"   --> "+prize);
		}
	}
	
	/**
	 * Called both by unloadMachine and by the spin task itself when it ends; removing the entry is
	 * what lets the lever start a new spin.
	 */
	public void cancelTask(String machineName) {
		if (running.containsKey(machineName)) {
			running.get(machineName).cancel();
			running.remove(machineName);
		}
	}
	
	/**
	 * Same flattened 0.707 vector as in createMachine, but measured from the player's eyes;
	 * startMachine uses it to push the note effects toward the player.
	 */
	public Vector getRowStopEffectVector(Player player, Block column) {
		Location l1 = column.getLocation().add(0.5,0,0.5);
		Location l2 = player.getEyeLocation();
		return (new Vector(
				l2.getBlockX()-l1.getBlockX(),
				l2.getBlockY()-l1.getBlockY(),
				l2.getBlockZ()-l1.getBlockZ())
					 ).normalize().setY(0).multiply(0.707);
	}
	
	@SuppressWarnings("deprecation")
	public void startMachine(Player player, String machineName) {
		MachineInterface machine = loadedMachines.get(machineName);
		Block column1 = machine.blockPositions.get("Column1");
		Block column2 = machine.blockPositions.get("Column2");
		Block column3 = machine.blockPositions.get("Column3");
		List<Block> clmns = Arrays.asList(column1,column2,column3);
		Vector v = new Vector(0,0,0);
		// When the player is in another world the offset stays zero, so notes appear straight
		// above the columns.
		if (player.getWorld()==column2.getWorld()) {
			v = getRowStopEffectVector(player, column2);
		}
		final Vector direction = v;
		// Period in ticks between reel steps. MachineInterface caps Speed at 5, so the period is
		// at least 1; the default Speed 2 gives 4 ticks per step and 80 ticks for the 20 steps.
		int speed = 6-machine.speed;
		HashMap<String,Integer> blocks = new HashMap<String,Integer>();
		int m = 0;
		// Weights are summed rather than assumed to total 100. Each Percentage must be an integer,
		// because of the cast.
		for (String block : machine.blockInfo.keySet()) {
			int i = (Integer) machine.blockInfo.get(block).get("Percentage");
			blocks.put(block, i);
			m+=i;
		}
		final int max = m;
		// Sound names differ on 1.8 servers
		String s1 = "BLOCK_NOTE_BASS";
		String s2 = "BLOCK_NOTE_PLING";
		String s3 = "ENTITY_PLAYER_LEVELUP";
		// Picks the older sound constant names when the server reports a 1.8 version.
		if (Bukkit.getBukkitVersion().replace("MC: ","").startsWith("1.8")) {
			s1 = "NOTE_BASS";
			s2 = "NOTE_PLING";
			s3 = "LEVEL_UP";
		}
		final String sound1 = s1;
		final String sound2 = s2;
		final String sound3 = s3;
		BukkitRunnable br = new BukkitRunnable() {
			
			// Flags are indexed in the same order as clmns: Column1, Column2, Column3.
			List<Boolean> actives = Arrays.asList(true,true,true);
			World w = column2.getWorld();
			// Steps left in the spin. Column1 stops when this reaches 10, Column2 at 5, and
			// Column3 at 0.
			int time = 20;
			
			@SuppressWarnings("deprecation")
			public void run() {
				time--;
				// For each still-active column, the base block takes the block above it, that
				// block takes the one two above, and the top gets a new weighted random block, so
				// the three-high reel scrolls downward.
				for (Block row : clmns) {
					if (actives.get(clmns.indexOf(row))) {
						Location l = row.getLocation();
						l.add(0,1,0);
						Block b2 = w.getBlockAt(l);
						l.add(0,1,0);
						Block b3 = w.getBlockAt(l);
						row.setTypeIdAndData(b2.getTypeId(), b2.getData(), false);
						b2.setTypeIdAndData(b3.getTypeId(), b3.getData(), false);
						
						String[] info = selectRandomBlock(blocks, max).split("-");
						b3.setTypeIdAndData(Integer.valueOf(info[0]),Byte.parseByte(info[1]),false);
					}
				}
				// Pitch follows the period; for example a period of 4 gives 4/3, about 1.33.
				w.playSound(column2.getLocation(), Sound.valueOf(sound1), 1f, speed/3f);
				// Rings at time 10, 5 and 0, the steps where a column stops.
				if (time<=10 && time%5==0) {
					w.playSound(column2.getLocation(), Sound.valueOf(sound2), 1f, 2f);
				}
				if (time==10) {
					w.playEffect(column1.getLocation().add(0.5,1.5,0.5).add(direction).getBlock().getLocation().add(0.5,0.5,0.5), Effect.NOTE, 1);
					actives.set(0, false);
				}else if (time==5) {
					w.playEffect(column2.getLocation().add(0.5,1.5,0.5).add(direction).getBlock().getLocation().add(0.5,0.5,0.5), Effect.NOTE, 1);
					actives.set(1, false);
				}else if (time==0) {
					// Column3 was still scrolled in this last step before the task is cancelled.
					w.playEffect(column3.getLocation().add(0.5,1.5,0.5).add(direction).getBlock().getLocation().add(0.5,0.5,0.5), Effect.NOTE, 1);
					// The task is removed from running before payout, so the machine can be pulled
					// again at once.
					cancelTask(machineName);
					Block l1 = column1.getLocation().add(0,1,0).getBlock();
					Block l2 = column2.getLocation().add(0,1,0).getBlock();
					Block l3 = column3.getLocation().add(0,1,0).getBlock();
					// Only the middle row (one above each base block) decides a win, comparing
					// both type and data.
					if (l1.getType()==l2.getType() && l1.getData()==l2.getData() &&
							l1.getType()==l3.getType() && l1.getData()==l3.getData()) {
						String winmessage = main.langFile.getString(main.m+"Win");
						// Builds the same "id-data" key used in the Blocks section, to look up the
						// winning block's prize.
						String block = l1.getTypeId()+"-"+l1.getData();
						// Prize is either a plain number for money or "id-data-amount" for an
						// item.
						String prize = String.valueOf(machine.blockInfo.get(block).get("Prize"));
						if (machine.blockInfo.get(block).containsKey("Win-message")) {
							winmessage = (String) machine.blockInfo.get(block).get("Win-message");
						}
						if (prize.split("-").length==1) {
							if (main.econ!=null) {
								// Money is deposited only when an economy is hooked, yet the
								// message still shows the amount with "$".
								main.econ.depositPlayer(player,Double.parseDouble(prize));
							}
							prize = prize+"$";
						}else {
							String[] prizeinfo = prize.split("-"); // ID-Data-Amount
							// ItemStack takes material, amount (third field) and damage (second
							// field).
							ItemStack item = new ItemStack(Material.getMaterial(Integer.parseInt(prizeinfo[0])),Integer.parseInt(prizeinfo[2]),Short.parseShort(prizeinfo[1]));
							player.getInventory().addItem(item);
							prize = item.getType().name()+" x"+item.getAmount();
							
						}
						// Sound needs the player online and in the machine's world, but the
						// message is sent either way.
						if (player.isOnline() && player.getWorld()==w) {
							player.playSound(column2.getLocation(), Sound.valueOf(sound3), 1f, 1f);
						}
						player.sendMessage(main.addPrefix(winmessage.replace("%prize%", prize)));
					}else {
						player.sendMessage(main.addPrefix(main.langFile.getString(main.m+"Lose")));
					}
				}
			}
			
		};
		br.runTaskTimer(this.main, speed, speed);
		running.put(machineName, br);
	}
	
	// Weighted pick by each block's percentage
	public String selectRandomBlock(HashMap<String,Integer> blocks, int max) {
		Random r = new Random();
		int q = r.nextInt(max);
		int pos = 0;
		for (String block : blocks.keySet()) {
			pos+=blocks.get(block);
			if (q<pos) {
				return block;
			}
		}
		return null;
	}
	
}
