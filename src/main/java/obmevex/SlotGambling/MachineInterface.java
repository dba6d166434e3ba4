/*
 * Reads one machine YAML file into public fields that Machine uses. The Blocks section becomes
 * blockInfo: each block key maps to its settings, and nested sections are copied into maps one
 * level deep. Price and Speed fill their fields, with Speed capped at 5. Every other top-level key
 * is parsed as a world//x//y//z position into blockPositions, which is how Lever and Column1 to
 * Column3 are found.
 */
package obmevex.SlotGambling;

import java.io.File;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;

public class MachineInterface {

	public HashMap<String,Block> blockPositions;
	public HashMap<String,HashMap<String,Object>> blockInfo;
	public double price;
	public int speed;
	
	public MachineInterface(File machine) {
		blockPositions = new HashMap<String,Block>();
		blockInfo = new HashMap<String,HashMap<String,Object>>();
		YamlConfiguration machineFile = YamlConfiguration.loadConfiguration(machine);
		// The empty path addresses the file's root, so this loops over its top-level keys.
		for (String s : machineFile.getConfigurationSection("").getKeys(false)) {
			if (s.equals("Blocks")) {
				for (String block : machineFile.getConfigurationSection(s).getKeys(false)) {
					HashMap<String,Object> blocks = new HashMap<String,Object>();
					for (String data : machineFile.getConfigurationSection(s+"."+block).getKeys(false)) {
						// Only one nested level is converted to a HashMap; any deeper value is
						// stored exactly as returned by get.
						if (machineFile.isConfigurationSection(s+"."+block+"."+data)) {
							HashMap<String,Object> info = new HashMap<String,Object>();
							for (String inf : machineFile.getConfigurationSection(s+"."+block+"."+data).getKeys(false)) {
								info.put(inf, machineFile.get(s+"."+block+"."+data+"."+inf));
							}
							blocks.put(data, info);
						}else {
							blocks.put(data, machineFile.get(s+"."+block+"."+data));
						}
					}
					blockInfo.put(block, blocks);
				}
			}else if (s.equals("Price")) {
				price = machineFile.getDouble(s);
			}else if (s.equals("Speed")){
				// The cap keeps startMachine's period of 6 minus speed at 1 tick or more.
				if(machineFile.getInt(s)<=5) {
					speed = machineFile.getInt(s);
				}else {
					speed = 5;
				}
			}else {
				// Any other key is a block position stored as world//x//y//z
				String[] info = machineFile.getString(s).split("//");
				// The named world must be loaded for getWorld to find it. Coordinates must be
				// whole numbers, because they are parsed with Integer.valueOf.
				blockPositions.put(s, Bukkit.getWorld(info[0]).getBlockAt(new Location(Bukkit.getWorld(info[0]),Integer.valueOf(info[1]),Integer.valueOf(info[2]),Integer.valueOf(info[3]))));
			}
		}
	}
	
}
