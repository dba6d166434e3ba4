// Stand-in for the Minecraft server: loads the plug-in from its plugin.yml, enables it, runs ticks,
// hands events and commands to it and reads console lines (the README lists them). It is also the
// plug-in, services and scheduler managers.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {

	public final Logger logger = Logger.getAnonymousLogger();
	public final World world = new World("world");
	// Registered as a Vault economy plug-in would be; null leaves the server without one
	public Economy economy = new Economy();
	private final PrintStream out;
	private final CommandSender console = new CommandSender("CONSOLE", true);
	private final HashMap<String,Player> players = new HashMap<String,Player>();
	/**
	 * Time advances only when tick() is called, once by load and once per wait step; a real server
	 * ticks about twenty times a second by itself.
	 */
	private final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	private final LinkedHashMap<Method,Listener> handlers = new LinkedHashMap<Method,Listener>();
	private JavaPlugin plugin;
	private YamlConfiguration commands;
	private long tick;

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.server = this;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
	}

	// Runs in the run folder, with the plug-in's jar in plugins/
	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		URL jar = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))[0].toURI().toURL();
		server.load(new URLClassLoader(new URL[] {jar}, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line!=null && !line.equals("stop"); line = in.readLine()) {
			try {
				server.console(line);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	// Loads the plug-in whose plugin.yml the loader finds, enables it and runs one tick
	public void load(ClassLoader loader) throws ReflectiveOperationException {
		new File("plugins").mkdir();
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		commands = description.yml.getConfigurationSection("commands");
		plugin = (JavaPlugin) loader.loadClass(description.yml.getString("main")).newInstance();
		plugin.onEnable();
		tick();
	}

	public void console(String line) throws ReflectiveOperationException {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "":
			break;
		case "join":
			players.put(w[1], new Player(w[1], location(w, 2), w.length>5 && w[5].equals("op")));
			break;
		case "quit":
			Player left = players.remove(w[1]);
			left.online = false;
			callEvent(new PlayerQuitEvent(left));
			break;
		case "as":
			command(players.get(w[1]), Arrays.copyOfRange(w, 2, w.length));
			break;
		case "set":
			String[] type = w[4].split(":");
			location(w, 1).getBlock().setTypeIdAndData(Integer.parseInt(type[0]), type.length>1 ? Byte.parseByte(type[1]) : 0, false);
			break;
		case "block":
			Block b = location(w, 1).getBlock();
			print(b.getTypeId()+":"+b.getData()+" "+b.getType());
			break;
		case "click":
			Block clicked = location(w, 3).getBlock();
			PlayerInteractEvent event = new PlayerInteractEvent(players.get(w[1]), clicked, w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
			callEvent(event);
			// An uncancelled right click on a lever flips its powered bit, as in the game
			if (!event.isCancelled() && event.getAction()==Action.RIGHT_CLICK_BLOCK && clicked.getType()==Material.LEVER) {
				clicked.setData((byte) (clicked.getData()^8));
			}
			break;
		case "wait":
			for (int i = Integer.parseInt(w[1]); i>0; i--) {
				tick();
			}
			break;
		case "money":
			if (w.length>2) {
				economy.balances.put(w[1], Double.valueOf(w[2]));
			}
			print(w[1]+" has "+economy.balances.getOrDefault(w[1], 0.0));
			break;
		case "inv":
			print(w[1]+" has "+players.get(w[1]).getInventory().items);
			break;
		default:
			command(console, w);
		}
	}

	private Location location(String[] w, int i) {
		return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i+1]), Double.parseDouble(w[i+2]));
	}

	// A command declared in plugin.yml, in any case, goes to the plug-in
	private void command(CommandSender sender, String[] w) {
		String label = w[0].replaceFirst("^/", "");
		// Only declared names are compared; Bukkit also accepts the aliases listed in plugin.yml.
		for (String name : commands.getKeys(false)) {
			if (name.equalsIgnoreCase(label)) {
				// False sends the command's usage, as the game does
				if (!plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(w, 1, w.length))) {
					// Sent as written; Bukkit replaces <command> in the usage with the label
					// typed.
					sender.sendMessage(commands.getString(name+".usage"));
				}
				return;
			}
		}
		print("Unknown command: "+label);
	}

	public void print(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}

	private void callEvent(Object event) throws ReflectiveOperationException {
		for (Map.Entry<Method,Listener> handler : handlers.entrySet()) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				handler.getKey().invoke(handler.getValue(), event);
			}
		}
	}

	public Server getServicesManager() {
		return this;
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service.isInstance(economy) ? new RegisteredServiceProvider<T>(service.cast(economy)) : null;
	}

	public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		new BukkitRunnable() {
			public void run() {
				task.run();
			}
		}.runTaskLater(plugin, delay);
	}

	public void schedule(BukkitRunnable task, long delay, long period) {
		task.next = tick+delay;
		task.period = period;
		tasks.add(task);
	}

	// Runs the tasks that are due; a task cancelled during the tick is dropped after it
	public void tick() {
		tick++;
		for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks)) {
			if (!task.cancelled && task.next<=tick) {
				task.cancelled = task.period==0;
				task.next += task.period;
				task.run();
			}
		}
		tasks.removeIf(task -> task.cancelled);
	}
}
