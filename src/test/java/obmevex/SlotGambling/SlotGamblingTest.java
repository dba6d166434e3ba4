package obmevex.SlotGambling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the plug-in in the stand-in server, loaded from its plugin.yml as the server does, and
 * drives it with console lines.
 */
public class SlotGamblingTest {

	/**
	 * Receives everything the server prints, player messages, sounds and log records alike,
	 * through an autoflushing UTF-8 PrintStream.
	 */
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	Server server;
	/**
	 * Relative to the working directory, inside the plugins folder that Server.load creates and
	 * each test wipes.
	 */
	File machines = new File("plugins/SlotGambling/Machines");
	File lang = new File("plugins/SlotGambling/Lang.yml");
	
	@Before
	public void start() throws Exception {
		// Wiping first makes each test a fresh install, so enabling has to write Lang.yml and the
		// Machines folder again, as the first test checks.
		delete(new File("plugins"));
		start(true);
	}
	
	void start(boolean economy) throws Exception {
		server = new Server(new PrintStream(output, true, "UTF-8"));
		// Nulling the economy before load means getRegistration finds no provider while the
		// plug-in enables.
		if (!economy) {server.economy = null;}
		server.load(getClass().getClassLoader());
	}
	
	void delete(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {delete(c);}
		}
		f.delete();
	}
	
	//Run console lines and return what they printed
	String run(String... lines) throws Exception {
		output.reset();
		for (String line : lines) {server.console(line);}
		return output.toString("UTF-8");
	}
	
	//Build Slot1 as a player does: lever 3,65,0, middle column 0,64,0
	String build() throws Exception {
		// The world is air until set lines place blocks: a lever (id 69) for the first click and
		// stone (id 1) for the second, with Steve standing at 0,65,5 as op.
		return run("join Steve 0 65 5 op", "as Steve slotgambling create Slot1", "set 3 65 0 69",
				"click Steve right 3 65 0", "set 0 64 0 1", "click Steve right 0 64 0");
	}
	
	//A machine file with a single block type, loaded by command
	String machine(String name, String prize) throws Exception {
		Files.write(new File(machines, name+".yml").toPath(), ("Price: 10\nSpeed: 5\nBlocks:\n  57-0:\n    Percentage: 1\n    Prize: "+prize+"\n"
				+"Lever: world//3//65//0\nColumn1: world//-2//64//0\nColumn2: world//0//64//0\nColumn3: world//2//64//0\n").getBytes());
		// The world starts as air, so the set line is what puts a lever at the position the file
		// names.
		return run("set 3 65 0 69", "join Steve 0 65 5 op", "slotgambling load "+name);
	}
	
	@Test
	public void enablingCreatesFoldersAndEveryMessage() {
		assertTrue(machines.isDirectory());
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(lang);
		assertTrue(yml.contains("Prefix"));
		for (String message : new String[] {"Already-running", "No-money", "Win", "Lose", "Select-lever", "Select-block",
				"Machine-created", "Machine-loaded", "Machine-unloaded", "Machine-removed", "Not-loaded", "Not-exists",
				"Already-exists", "Already-creating", "Missing-param", "No-permissions", "Console-denied", "Reload"}) {
			assertTrue(message, yml.contains("Message."+message));
		}
	}
	
	@Test
	public void commandsInfoAndList() throws Exception {
		assertTrue(run("slotgambling").contains("/SlotGambling Create (File Name): Create a new machine"));
		assertTrue(run("SlotGambling what").contains("/SlotGambling Reload: Reload the plugin"));
		assertTrue(run("slotgambling info").contains("Version: 1.0"));
		assertTrue(run("slotgambling list").contains("- Empty :("));
		assertEquals("[Alex] [SlotGambling] You don't have permissions for this\n", run("join Alex 0 65 0", "as Alex slotgambling list"));
	}
	
	@Test
	public void createListUnloadLoadRemove() throws Exception {
		assertEquals("[Steve] [SlotGambling] Please, select the lever of the new machine\n"
				+"[Steve] [SlotGambling] Now, select the block that will be the bottom block of the second blocks column. Remember that a 45\ufffd angle can break the system.\n"
				+"[Steve] [SlotGambling] The machine Slot1 has been created\n", build());
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(machines, "Slot1.yml"));
		assertEquals(10, yml.getInt("Price"));
		assertEquals("264-0-3", yml.getString("Blocks.57-0.Prize"));
		assertEquals("world//3//65//0", yml.getString("Lever"));
		assertEquals("world//-2//64//0", yml.getString("Column1"));
		assertEquals("world//0//64//0", yml.getString("Column2"));
		assertEquals("world//2//64//0", yml.getString("Column3"));
		assertEquals(2, yml.getInt("Speed"));
		assertTrue(run("as Steve slotgambling create Slot1").contains("this machine already exists"));
		assertTrue(run("slotgambling list").contains("- Slot1"));
		assertTrue(run("slotgambling unload Slot1").contains("The machine Slot1 has been unloaded"));
		assertTrue(run("slotgambling list").contains("- Empty :("));
		assertTrue(run("slotgambling load Slot1").contains("The machine Slot1 has been loaded"));
		assertTrue(run("slotgambling remove Slot1").contains("The machine Slot1 has been removed"));
		assertFalse(new File(machines, "Slot1.yml").exists());
		assertTrue(run("slotgambling list").contains("- Empty :("));
		//Off the axis, the side columns still stand square to the player
		run("join Steve 2 65 1 op", "as Steve slotgambling create Slot2", "click Steve right 3 65 0", "click Steve right 0 64 0");
		yml = YamlConfiguration.loadConfiguration(new File(machines, "Slot2.yml"));
		// From 2,65,1 the side columns fall on the z line through the middle block, where from
		// 0,65,5 they fell on the x line.
		assertEquals("world//0//64//2", yml.getString("Column1"));
		assertEquals("world//0//64//-2", yml.getString("Column3"));
	}
	
	@Test
	public void createRefusals() throws Exception {
		assertTrue(run("slotgambling create Slot1").contains("You can't use this command in console"));
		run("join Steve 0 65 5 op");
		assertTrue(run("as Steve slotgambling create").contains("/SlotGambling Create (File Name)"));
		// A name that climbs out of Machines gets the usage text, like a missing name.
		assertTrue(run("as Steve slotgambling create ../Lang").contains("/SlotGambling Create (File Name)"));
		assertTrue(run("as Steve slotgambling create A").contains("select the lever"));
		assertEquals("[Steve] [SlotGambling] You are already creating a machine\n", run("as Steve slotgambling create B"));
		//Leaving drops the pending creation
		assertTrue(run("quit Steve", "join Steve 0 65 5 op", "as Steve slotgambling create B").contains("select the lever"));
		assertTrue(run("join Alex 0 65 0", "as Alex slotgambling create C").contains("You don't have permissions for this"));
		//A machine that could not be saved is not reported as created
		delete(machines);
		// These clicks finish Steve's pending creation of B, begun after rejoining, while the
		// Machines folder is gone.
		assertFalse(run("set 3 65 0 69", "click Steve right 3 65 0", "set 0 64 0 1", "click Steve right 0 64 0").contains("has been created"));
	}
	
	@Test
	public void missingMachinesAndParameters() throws Exception {
		// Lacks Speed, Lever and the three Column keys that a complete machine file carries.
		Files.write(new File(machines, "Broken.yml").toPath(), "Price: 10\nBlocks: {}\n".getBytes());
		String missing = "The machine Broken hasn't got some of the required parameters";
		assertTrue(run("slotgambling load Broken").contains(missing));
		assertTrue(new File(machines, "Broken.yml").exists());
		assertTrue(run("slotgambling reload").contains(missing));
		assertTrue(run("slotgambling load Nope").contains("this machine doesn't exists"));
		assertTrue(run("slotgambling remove Nope").contains("this machine doesn't exists"));
		assertTrue(run("slotgambling unload Nope").contains("this machine is not loaded"));
	}
	
	@Test
	public void spinChargesStopsAndPays() throws Exception {
		build();
		// Balance 0 is below the price 10, so the withdrawal fails; data stays 0 because the
		// server flips the lever only when the click is not cancelled.
		assertEquals("[Steve] [SlotGambling] Sorry but you don't have enough money. Price: 10.0\n69:0 LEVER\n", run("click Steve right 3 65 0", "block 3 65 0"));
		// Paying 10 of 100 leaves 90, and data 8 is the powered bit the server sets after an
		// uncancelled right click.
		assertEquals("Steve has 100.0\n69:8 LEVER\nSteve has 90.0\n", run("money Steve 100", "click Steve right 3 65 0", "block 3 65 0", "money Steve"));
		assertTrue(run("click Steve right 3 65 0").contains("This machine is already running"));
		// The regex keeps only the last printed line, the block line, whatever the ticks print
		// before it; by tick 8 the lever is off again.
		assertEquals("69:0 LEVER", run("wait 8", "block 3 65 0").replaceAll("(?s).*\n(.+)\n$", "$1"));
		String spin = run("wait 80");
		// split yields one piece more than there are matches when text follows the last match, so
		// this counts three of each sound and effect.
		assertEquals(3, spin.split("BLOCK_NOTE_PLING").length-1);
		assertEquals(3, spin.split("effect NOTE").length-1);
		// Any of the three outcomes is accepted, since the regex does not fix which one the spin
		// lands on.
		assertTrue(spin.matches("(?s).*\\[Steve\\] \\[SlotGambling\\] (Sorry, you lost\\.\\.\\.|.*ou won (20\\$|500\\$|DIAMOND x3))\n"));
		assertTrue(run("click Steve left 3 65 0").contains("Price: 10.0$"));
		assertTrue(output.toString().contains("diamond_block:0   --> DIAMOND-0"));
	}
	
	@Test
	public void singleBlockMachineAlwaysWinsItsPrize() throws Exception {
		machine("Money", "100");
		// Worked through: 10 minus the price 10 leaves 0, then the 100 prize gives 100.
		String win = run("money Steve 10", "click Steve right 3 65 0", "wait 30", "money Steve");
		assertTrue(win.contains("[Steve] [SlotGambling] Congratulations, you won 100$\n"));
		assertTrue(win.endsWith("Steve has 100.0\n"));
		assertTrue(run("click Steve left 3 65 0").contains("diamond_block:0   --> 100$"));
	}
	
	@Test
	public void withoutEconomyPlayIsFreeAndItemsArePaid() throws Exception {
		// A second server replaces Bukkit.server over the same plugins folder, this time without
		// an economy.
		start(false);
		machine("Item", "264-0-3");
		assertTrue(run("click Steve right 3 65 0", "wait 30").contains("[Steve] [SlotGambling] Congratulations, you won DIAMOND x3\n"));
		assertEquals("Steve has [DIAMOND:0 x3]\n", run("inv Steve"));
	}
	
	@Test
	public void reloadReadsLangAndCancelsSpins() throws Exception {
		machine("Money", "100");
		run("money Steve 10", "click Steve right 3 65 0");
		Files.write(lang.toPath(), "Message:\n  Reload: Done again\n".getBytes());
		assertTrue(run("slotgambling reload").contains("Done again"));
		// The spin begun before reload never pays out, though 30 ticks are enough for a win in the
		// single-block test.
		assertFalse(run("wait 30").contains("you won"));
		assertTrue(run("slotgambling list").contains("- Money"));
		//A Lang.yml that does not parse is left for the admin to mend
		Files.write(lang.toPath(), "Message:\n  Reload: [Done\n".getBytes());
		// The reload still answers with the message read last time, so a file that does not parse
		// keeps the previous messages.
		assertTrue(run("slotgambling reload").contains("Done again"));
		assertEquals("Message:\n  Reload: [Done\n", new String(Files.readAllBytes(lang.toPath())));
	}
}
