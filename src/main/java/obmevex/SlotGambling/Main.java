/*
 * Runs the slot gambling plugin's startup, language file and command handling. On enable it looks
 * up a Vault economy provider, builds the Metrics, Machine and Events helpers, registers Events as
 * a listener and creates the plugin folder, the Machines folder and Lang.yml, then schedules
 * load(), which fills in missing language keys and calls machine.load(). The /SlotGambling command
 * dispatches on its first argument, checks a permission for most subcommands, and turns machine
 * names into YAML files in the Machines folder through machineFile. Player-facing texts are read
 * from langFile and usually passed through addPrefix.
 */
package obmevex.SlotGambling;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The fields are package-private, and this instance is handed to the Machine and Events
 * constructors in onEnable.
 */
public class Main extends JavaPlugin {
	
	//Economy
	Economy econ = null;
	//Metrics
	Metrics metrics;
	//Machines class
	Machine machine;
	//Events class
	Events events;
	//Plugin Directory
	File dir = new File("plugins/SlotGambling");
	//Machine Directory
	File mdir = new File(dir.getPath()+"/Machines");
	//Language File
	File lang = new File(dir.getPath()+"/Lang.yml");
	//Language File Instance
	YamlConfiguration langFile = YamlConfiguration.loadConfiguration(lang);
	//Messages path
	String m="Message.";
	//Add Prefix
	String addPrefix(String s) {
		// The prefix is joined to the message before translating, so & color codes in both parts
		// become real colors; that is how the default Not-loaded text gets its &4 red.
		return ChatColor.translateAlternateColorCodes('&', langFile.getString("Prefix")+s);
	}
	//Get the file of a machine, or null if the name leads outside the machine directory
	private File machineFile(String name) {
		// For "Alpha" this builds plugins/SlotGambling/Machines/Alpha.yml; the name is placed into
		// the path as typed, so separators or ".." inside it change where the file points.
		File f = new File(mdir.getPath()+"/"+name+".yml");
		Path base = mdir.toPath().toAbsolutePath().normalize();
		Path target = f.toPath().toAbsolutePath().normalize();
		// Both paths are made absolute and normalized before comparing, so "../Lang" resolves to
		// plugins/SlotGambling/Lang.yml, falls outside the Machines folder and yields null; a name
		// that resolves to the folder itself is also refused.
		return (target.startsWith(base) && !target.equals(base)) ? f : null;
	}
	//Save a file
	void saveFile(YamlConfiguration fc, File f) {
		// A failed save only prints the stack trace; callers get no signal and carry on.
		try {
			fc.save(f);
			} catch (IOException e1) {e1.printStackTrace();}
	}
	//Load a file, false if it is malformed
	boolean loadFile(YamlConfiguration fc, File f) {
		// An IOException, such as an unreadable file, still returns true so checkFiles writes the
		// defaults, while malformed YAML returns false and keeps the file from being overwritten.
		try {
			fc.load(f);
			} catch (IOException | InvalidConfigurationException e){e.printStackTrace(); return e instanceof IOException;}
		return true;
	}
	//Check config files
	public void checkFiles() {
		//Load langFile
		boolean loaded = loadFile(langFile,lang);
		//Set Prefix
		if (!langFile.contains("Prefix")) {langFile.set("Prefix", "&6&l[&3Slot&2Gambling&6&l] &7");}
		//Set Already-running message
		if (!langFile.contains(m+"Already-running")) {langFile.set(m+"Already-running", "This machine is already running, please, wait");}
		//Set No-money message
		if (!langFile.contains(m+"No-money")) {langFile.set(m+"No-money", "Sorry but you don't have enough money. Price: %price%");}
		//Set Win message
		if (!langFile.contains(m+"Win")) {langFile.set(m+"Win", "Congratulations, you won %prize%");}
		//Set lose message
		if (!langFile.contains(m+"Lose")) {langFile.set(m+"Lose", "Sorry, you lost...");}
		//Set Select-lever message
		if (!langFile.contains(m+"Select-lever")) {langFile.set(m+"Select-lever", "Please, select the lever of the new machine");}
		//Set Select-block message
		if (!langFile.contains(m+"Select-block")) {langFile.set(m+"Select-block", "Now, select the block that will be the bottom block of the second blocks column. Remember that a 45\ufffd angle can break the system.");}
		//Set Machine-created message
		if (!langFile.contains(m+"Machine-created")) {langFile.set(m+"Machine-created", "The machine %machine% has been created");}
		//Set Machine-loaded message
		if (!langFile.contains(m+"Machine-loaded")) {langFile.set(m+"Machine-loaded", "The machine %machine% has been loaded");}
		//Set Machine-unloaded message
		if (!langFile.contains(m+"Machine-unloaded")) {langFile.set(m+"Machine-unloaded", "The machine %machine% has been unloaded");}
		//Set Machine-removed message
		if (!langFile.contains(m+"Machine-removed")) {langFile.set(m+"Machine-removed", "The machine %machine% has been removed");}
		//Set Not-loaded message
		if (!langFile.contains(m+"Not-loaded")) {langFile.set(m+"Not-loaded", "&4Sorry but this machine is not loaded");}
		//Set Not-exists message
		if (!langFile.contains(m+"Not-exists")) {langFile.set(m+"Not-exists", "&4Sorry but this machine doesn't exists");}
		//Set Already-exists message
		if (!langFile.contains(m+"Already-exists")) {langFile.set(m+"Already-exists", "&4Sorry but this machine already exists");}
		//Set Already-creating message
		if (!langFile.contains(m+"Already-creating")) {langFile.set(m+"Already-creating", "You are already creating a machine");}
		//Set Missing-param message
		if (!langFile.contains(m+"Missing-param")) {langFile.set(m+"Missing-param", "The machine %machine% hasn't got some of the required parameters, so, this machine didn't get loaded");}
		//Set No-permissions message
		if (!langFile.contains(m+"No-permissions")) {langFile.set(m+"No-permissions", "You don't have permissions for this");}
		//Set Console-denied message
		if (!langFile.contains(m+"Console-denied")) {langFile.set(m+"Console-denied", "You can't use this command in console");}
		//Set reloaded message
		if (!langFile.contains(m+"Reload")) {langFile.set(m+"Reload", "Plugin has been reloaded");}
		//Save langFile, unless it is malformed, so the admin's texts are kept
		if (loaded) {saveFile(langFile,lang);}
	}

	/**
	 * econ stays null when no economy plugin has registered a provider with the services manager,
	 * and the result reports whether one was found.
	 */
	boolean SetupEconomy()
    {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            econ = economyProvider.getProvider();
        }

        return (econ != null);
    }
	
	//On Enable
	public void onEnable() {
		//Setup Economy
		SetupEconomy();
		//Set metrics
		metrics = new Metrics(this);
		//Get machine class
		machine = new Machine(this);
		//Get event class
		events = new Events(this);
		//Register events
		Bukkit.getPluginManager().registerEvents(events, this);
		//If plugin directory don't exists, create it
		if (!dir.exists()) {dir.mkdir();}
		//If machine directory doesn't exists, create it
		if (!mdir.exists()) {mdir.mkdir();}
		//If language file doesn't exists, create it
		try {
			// The two directories are created first because createNewFile fails when its parent
			// folder does not exist.
			if (!lang.exists()) {lang.createNewFile();}
			} catch (IOException e) {e.printStackTrace();}
		
		//Load plugin
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {public void run() {load();}},0);
		
	}
	
	//Load plugin
	public void load() {
		//Check config files
		checkFiles();
		//Load machines
		machine.load();
	}
	
	//Commands
	void getCommands(CommandSender sender) {
		// The header shows the translated prefix on its own, without a message after it.
		sender.sendMessage(ChatColor.DARK_GRAY+"------------------- "+ChatColor.translateAlternateColorCodes('&', langFile.getString("Prefix"))+ChatColor.DARK_GRAY+"-------------------");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling List"+ChatColor.GRAY+": Get all the loaded machines");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Create (File Name)"+ChatColor.GRAY+": Create a new machine");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Load (File Name)"+ChatColor.GRAY+": Load a machine");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Unload (File Name)"+ChatColor.GRAY+": Unload a machine");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Remove (File Name)"+ChatColor.GRAY+": Remove a machine");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Reload"+ChatColor.GRAY+": Reload the plugin");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Info"+ChatColor.GRAY+": Get the info of the plugin");
	}
	void getInfo(CommandSender sender) {
		sender.sendMessage(ChatColor.DARK_GRAY+"------------------- "+ChatColor.translateAlternateColorCodes('&', langFile.getString("Prefix"))+ChatColor.DARK_GRAY+"-------------------");
		sender.sendMessage("    "+ChatColor.GOLD+"Info:");
		sender.sendMessage("    "+ChatColor.GOLD+"    Created by: "+ChatColor.YELLOW+"ExampleDev");
		// The version comes from the plugin's description file.
		sender.sendMessage("    "+ChatColor.GOLD+"    Version: "+ChatColor.YELLOW+this.getDescription().getVersion());
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String args[]) {
		// Only the SlotGambling command is handled; with no arguments, or with an unknown first
		// argument, the help list is shown.
		if (command.getName().equalsIgnoreCase("SlotGambling")) {
			if (args.length==0) {
				getCommands(sender);
			}
			else if (args[0].equalsIgnoreCase("reload")) {
				if (sender.hasPermission("SlotGambling.Reload")) {
					// load() runs right away here rather than through the scheduler; it reloads
					// Lang.yml before the reply is read, so an edited Reload text is used at once.
					load();
					sender.sendMessage(addPrefix(langFile.getString(m+"Reload")));
				}
				else {
					sender.sendMessage(addPrefix(langFile.getString(m+"No-permissions")));
				}
			}
			else if (args[0].equalsIgnoreCase("list")) {
				if (sender.hasPermission("SlotGambling.List")) {
					sender.sendMessage(ChatColor.DARK_GRAY+"-----------{ "+ChatColor.BLUE+"Machines"+ChatColor.DARK_GRAY+" }-----------");
					sender.sendMessage(ChatColor.GOLD+"  Machines:");
					// Names come from the keys of machine.loadedMachines, so only loaded machines
					// are listed, not every file in the Machines folder.
					if(!machine.loadedMachines.isEmpty()) {
						for (String mchn : machine.loadedMachines.keySet()) {
							sender.sendMessage(ChatColor.GOLD+"    - "+ChatColor.GRAY+mchn);
						}
					}
					else {
						sender.sendMessage(ChatColor.GOLD+"    - "+ChatColor.GRAY+"Empty :(");
					}
				}
				else {
					sender.sendMessage(addPrefix(langFile.getString(m+"No-permissions")));
				}
			}
			else if (args[0].equalsIgnoreCase("create")) {
				// The console is refused first because a pending creation is keyed by the player's
				// UUID.
				if(sender instanceof Player) {
					if (args.length>=2) {
						Player p = (Player) sender;
						if (sender.hasPermission("SlotGambling.Create")) {
							File f = machineFile(args[1]);
							// A name that leads outside the Machines folder gets the usage line
							// back instead of an error text.
							if(f == null) {
								sender.sendMessage(addPrefix("/SlotGambling Create (File Name)"));
							}
							else if(!f.exists()) {
								// Each player can have one pending creation: the requested name is
								// stored under their UUID in events.creating, and a second create
								// is refused while that key is present.
								if(!events.creating.containsKey(p.getUniqueId())) {
									events.creating.put(p.getUniqueId(), args[1]);
									sender.sendMessage(addPrefix(langFile.getString(m+"Select-lever")));
								}
								else {
									sender.sendMessage(addPrefix(langFile.getString(m+"Already-creating")));
								}
							}
							else {
								sender.sendMessage(addPrefix(langFile.getString(m+"Already-exists")));
							}
						}
						else {
							sender.sendMessage(addPrefix(langFile.getString(m+"No-permissions")));
						}
					}
					else {
						sender.sendMessage(addPrefix("/SlotGambling Create (File Name)"));
					}
				}
				else {
					sender.sendMessage(addPrefix(langFile.getString(m+"Console-denied")));
				}
			}
			else if (args[0].equalsIgnoreCase("load")) {
				if (args.length>=2) {
					if (sender.hasPermission("SlotGambling.Load")) {
						File f = machineFile(args[1]);
						// A rejected name and a missing file both answer Not-exists.
						if(f != null && f.exists()) {
							// loadMachine reports success as a boolean; false is answered with
							// Missing-param.
							if(machine.loadMachine(f)) {
								sender.sendMessage(addPrefix(langFile.getString(m+"Machine-loaded").replace("%machine%", args[1])));
							}
							else {
								// The machine name is taken from the file name with ".yml"
								// removed, so "Alpha.yml" is shown as "Alpha".
								sender.sendMessage(addPrefix(langFile.getString(m+"Missing-param").replace("%machine%", f.getName().replace(".yml", ""))));
							}
						}
						else {
							sender.sendMessage(addPrefix(langFile.getString(m+"Not-exists")));
						}
					}
					else {
						sender.sendMessage(addPrefix(langFile.getString(m+"No-permissions")));
					}
				}
				else {
					sender.sendMessage(addPrefix("/SlotGambling Load (File Name)"));
				}
			}
			else if (args[0].equalsIgnoreCase("unload")) {
				if (args.length>=2) {
					if (sender.hasPermission("SlotGambling.Unload")) {
						// Unloading goes by the loaded-machines key exactly as typed and does not
						// go through machineFile or check for the file.
						if(machine.loadedMachines.containsKey(args[1])) {
							machine.unloadMachine(args[1]);
							sender.sendMessage(addPrefix(langFile.getString(m+"Machine-unloaded").replace("%machine%", args[1])));
						}
						else {
							sender.sendMessage(addPrefix(langFile.getString(m+"Not-loaded")));
						}
					}
					else {
						sender.sendMessage(addPrefix(langFile.getString(m+"No-permissions")));
					}
				}
				else {
					sender.sendMessage(addPrefix("/SlotGambling Unload (File Name)"));
				}
			}
			else if (args[0].equalsIgnoreCase("remove")) {
				if (args.length>=2) {
					if (sender.hasPermission("SlotGambling.Remove")) {
						File f = machineFile(args[1]);
						// The file check guards the call, but removeMachine is given the raw
						// argument rather than the resolved file.
						if(f != null && f.exists()) {
							machine.removeMachine(args[1]);
							sender.sendMessage(addPrefix(langFile.getString(m+"Machine-removed").replace("%machine%", args[1])));
						}
						else {
							sender.sendMessage(addPrefix(langFile.getString(m+"Not-exists")));
						}
					}
					else {
						sender.sendMessage(addPrefix(langFile.getString(m+"No-permissions")));
					}
				}
				else {
					sender.sendMessage(addPrefix("/SlotGambling Remove (File Name)"));
				}
			}
			else if (args[0].equalsIgnoreCase("info")) {
				// Info has no permission check.
				getInfo(sender);
			}
			else {
				getCommands(sender);
			}
		}
		// Returning true in every case means Bukkit never prints the command's usage text; each
		// branch sends its own reply instead.
		return true;
	}
}
