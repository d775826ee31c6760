/*
 * Checks the Merlin plug-in end to end by feeding script lines (players joining, commands, hits,
 * ticks, looks) to a Console built over a fresh temporary folder, then asserting on the printed
 * text or on plug-in fields. run creates the Console, which enables the plug-in and so writes its
 * config, then hands the lines to more. more clears the shared byte buffer before each batch, so
 * it returns only that batch's output, while the console and game state carry over between calls.
 * round builds on run with five players, fixed roles and 600 ticks, so the countdown is over
 * before the test's own lines run. stat pulls one number out of a look line so point and health
 * values can be compared.
 */
package plugin.Merlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Console;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the plug-in through the stand-in server's console. In a round, a is King Arthur, b Merlin,
 * c Mordred, d the knight and e the sorcerer.
 */
public class MerlinTest {
	/**
	 * Five players, which matches the default PlayerMinimum of 5; with one fewer,
	 * failedCountdownLetsALaterRoundStart shows the start is refused.
	 */
	private static final String JOIN = "join a\njoin b\njoin c\njoin d\njoin e";
	/**
	 * Queues everyone and fixes three roles, which leaves d and e to fill the knight and sorcerer
	 * places; failedCountdownLetsALaterRoundStart shows that a queued player's move is followed by
	 * the countdown message.
	 */
	private static final String START = "console /merlinforcejoinall\nconsole /choosearthur a\nconsole /choosemerlin b\nconsole /choosemordred c\nmove a";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Shared by every console a test creates; more resets it before each batch, so assertions
	 * never see output from earlier lines.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private Console console;

	private String run(String... lines) throws Exception {
		// Gives the default map folder (CustomMapSaveName Camelot) a region directory;
		// roundStartsWithTheMapRolesPlacesAndGear shows files from that directory being copied
		// into MerlinGame when a round starts.
		new File(folder.getRoot(), "Camelot/region").mkdirs();
		// A second call in the same test builds a new console over the same folder, so the plug-in
		// is enabled again and reads any config written before; autoflush and UTF-8 match the
		// decoding in more.
		console = new Console(folder.getRoot(), new PrintStream(bytes, true, "UTF-8"));
		return more(lines);
	}

	private String more(String... lines) throws Exception {
		bytes.reset();
		// Arguments are joined with newlines, so one argument such as JOIN or START may itself
		// carry several script lines.
		console.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return bytes.toString("UTF-8");
	}

	private String round(String... lines) throws Exception {
		// 600 ticks covers the default 30-second countdown; the 5-second run in
		// enableWritesEveryDefaultAndKeepsAChangedValue needs only 100, which fits 20 ticks a
		// second.
		return run(JOIN, START, "tick 600", String.join("\n", lines));
	}

	private int stat(String name, String stat) throws Exception {
		// The spaces on both sides anchor the field, so from "health 20 level 0 ADVENTURE",
		// "level" gives 0; a missing field fails the assertion instead of throwing in parseInt.
		Matcher m = Pattern.compile(" " + stat + " (-?\\d+) ").matcher(more("look " + name));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	private Merlin merlin() {
		return (Merlin) console.plugin;
	}

	@Test
	public void enableWritesEveryDefaultAndKeepsAChangedValue() throws Exception {
		// With no lines, only enabling runs, and that alone must leave a complete config.yml
		// holding every default.
		run();
		File config = new File(folder.getRoot(), "plugins/Merlin/config.yml");
		String yml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertEquals("Plugin:\n  SecondsToStart: 30\n  PlayerMinimum: 5\n  CustomMapSaveName: Camelot\n"
				+ "SpawnCoordinates:\n  CamelotX: 185\n  CamelotY: 69\n  CamelotZ: 80\n  SorcererCampX: 60\n  SorcererCampY: 90\n  SorcererCampZ: 297\n"
				+ "MagicPoints:\n  Merlin:\n    Max: 40\n    SecondsTillGivePoints: 1\n    PointsPerGive: 1\n    NormalCastCost: 1\n    FrenzyCastCost: 20\n"
				+ "  Mordred:\n    Max: 40\n    SecondsTillGivePoints: 2\n    PointsPerGive: 1\n    NormalCastCost: 1\n    SummonCastCost: 20\n"
				+ "  Sorcerers:\n    Max: 30\n    SecondsTillGivePoints: 2\n    PointsPerGive: 1\n    NormalCastCost: 1\n", yml);
		// Only the start delay is edited; the second run must both use 5 seconds and leave the
		// file byte for byte as edited, so saving keeps a value already present instead of putting
		// the default back.
		Files.write(config.toPath(), yml.replace("SecondsToStart: 30", "SecondsToStart: 5").getBytes(StandardCharsets.UTF_8));
		String out = run(JOIN, START, "tick 100");
		assertTrue(out.contains("[console] [Merlin] Starting in 5 seconds!"));
		assertTrue(out.contains("[a] You are King Arthur"));
		assertEquals(5, merlin().config.getInt("Plugin.SecondsToStart"));
		assertEquals(yml.replace("SecondsToStart: 30", "SecondsToStart: 5"), new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void joinQueuesOnceAndOnlyPlayers() throws Exception {
		// The second join is refused, the console is refused as a non-player, and the extra word
		// "now" makes the command print its usage; joined ends with one entry.
		String out = run("join a", "a /merlinjoin", "a /merlinjoin", "console /merlinjoin", "a /merlinjoin now");
		assertTrue(out.contains("[a] [Merlin] Queued for the next game of Merlin.\n[a] [Merlin] You are already queued for Merlin."));
		assertTrue(out.contains("[console] [Merlin] This command can only be run by a player."));
		assertTrue(out.contains("[a] Too many arguments.\n[a] /merlinjoin\n"));
		assertEquals(1, merlin().joined.size());
	}

	@Test
	public void leaveTakesAPlayerOffTheQueue() throws Exception {
		String out = run("join a", "a /merlinjoin", "a /merlinleave", "a /merlinleave");
		assertTrue(out.contains("[a] [Merlin] You are have left the queue for Merlin.\n[a] [Merlin] You are not queued for Merlin."));
		assertTrue(merlin().joined.isEmpty());
	}

	@Test
	public void forceJoinQueuesAnotherOnlinePlayer() throws Exception {
		// "zed" is not online, "A" still finds a because player lookup ignores case, and a's own
		// try afterwards finds a already queued.
		String out = run("join a", "console /merlinforcejoin", "console /merlinforcejoin zed", "console /merlinforcejoin A", "a /merlinforcejoin a");
		assertTrue(out.contains("[console] Not enough arguments.\n[console] /merlinforcejoin <player>"));
		assertTrue(out.contains("[console] That is not a valid player.\n[console] /merlinforcejoin <player>"));
		assertTrue(out.contains("[console] [Merlin] Player queued for the next game of Merlin."));
		assertTrue(out.contains("[a] [Merlin] That player is already queued for Merlin."));
		assertEquals("[a]", merlin().joined.toString());
	}

	@Test
	public void forceJoinAllQueuesEveryoneNotQueuedYet() throws Exception {
		String out = run("join a", "join b", "join c", "b /merlinjoin", "console /merlinforcejoinall");
		assertTrue(out.contains("[console] [Merlin] All players queued for the next game of Merlin."));
		// b queued first, so force-joining the rest appends a and c behind b in the order they
		// came online.
		assertEquals("[b, a, c]", merlin().joined.toString());
	}

	@Test
	public void chosenRolesAreTheOnesGiven() throws Exception {
		// a is chosen as Arthur and then as Merlin, then b as Arthur; the looks show the later
		// choice wins for a, and Merlin and Arthur start at the Camelot spawn while Mordred starts
		// at the sorcerer camp.
		String out = run(JOIN, "console /merlinforcejoinall", "console /choosearthur a",
				"console /choosemerlin a", "console /choosearthur b", "console /choosemordred c", "move a", "tick 600", "look a", "look b", "look c");
		assertTrue(out.contains("[console] [Merlin] Set a to become Merlin."));
		assertTrue(out.contains("a in MerlinGame 185.0,69.0,80.0 as Merlin "));
		assertTrue(out.contains("b in MerlinGame 185.0,69.0,80.0 as King Arthur "));
		assertTrue(out.contains("c in MerlinGame 60.0,90.0,297.0 as Mordred "));
	}

	@Test
	public void roundStartsWithTheMapRolesPlacesAndGear() throws Exception {
		File region = new File(folder.getRoot(), "Camelot/region/r.0.0.mca");
		region.getParentFile().mkdirs();
		// A marker file in the Camelot map; finding the same bytes under MerlinGame proves the map
		// was copied.
		Files.write(region.toPath(), "terrain".getBytes(StandardCharsets.UTF_8));
		String out = round("world", "look a", "look b", "look c", "look d", "look e");
		assertEquals("terrain", new String(Files.readAllBytes(new File(folder.getRoot(), "MerlinGame/region/r.0.0.mca").toPath()), StandardCharsets.UTF_8));
		assertTrue(out.contains("[e] [Merlin] Starting in 30 seconds!\n[console] [Merlin] Starting in 30 seconds!"));
		assertTrue(out.contains("world MerlinGame PEACEFUL players [a, b, c, d, e]"));
		assertTrue(out.contains("[a] You are King Arthur, leader of the Knights of the Round Table!"));
		assertTrue(out.contains("[e] You are Sorcerer e, one of Mordred's evil sorcerers."));
		assertTrue(out.contains("a in MerlinGame 185.0,69.0,80.0 as King Arthur health 20 level 0 ADVENTURE flight false pickup false team King "));
		assertTrue(out.contains("  1: Excalibur x1\n  2: ARROW x64\n  3: ARROW x64\n  4: ARROW x64\n  5: ARROW x64\n  armour [CHAINMAIL_BOOTS x1, CHAINMAIL_LEGGINGS x1, CHAINMAIL_CHESTPLATE x1, DIAMOND_HELMET x1]"));
		assertTrue(out.contains("  2: Soul Frenzy x1\n  armour [Merlin's Clothes x1, Merlin's Clothes x1 #3366CC, Merlin's Clothes x1, Merlin's Clothes x1 #3366CC]"));
		assertTrue(out.contains("c in MerlinGame 60.0,90.0,297.0 as Mordred health 20 level 0 ADVENTURE flight false pickup false team Mordred compass MerlinGame 185.0,69.0,80.0 "));
		assertTrue(out.contains("  0: Clarent x1\n  1: Fireball x1\n  2: Wither Skull x1\n  3: COMPASS x1\n"));
		assertTrue(out.contains("d in MerlinGame 185.0,69.0,80.0 as Sir d health 20 level 0 ADVENTURE flight false pickup false team Knights "));
		assertTrue(out.contains("e in MerlinGame 60.0,90.0,297.0 as Sorcerer e health 20 level 0 ADVENTURE flight false pickup false team Sorcerers "));
		assertTrue(out.contains("  armour [Sorcerer's Garb x1, Sorcerer's Garb x1 #6D1CA4, Sorcerer's Garb x1 #6D1CA4, Sorcerer's Garb x1]"));
	}

	@Test
	public void failedCountdownLetsALaterRoundStart() throws Exception {
		// Once e quits, four players remain queued, below the minimum of 5, so the first countdown
		// ends with "Not enough players"; after e rejoins and a moves, a new countdown starts and
		// roles are given.
		String out = run(JOIN, "console /merlinforcejoinall", "move a", "quit e", "tick 600",
				"join e", "e /merlinjoin", "move a", "tick 600");
		assertTrue(out.contains("[console] [Merlin] Not enough players to start Merlin."));
		assertTrue(out.contains("[e] [Merlin] Queued for the next game of Merlin.\n[a] [Merlin] Starting in 30 seconds!"));
		assertTrue(out.contains("[a] You are "));
	}

	@Test
	public void magicPointsGrowToTheirMax() throws Exception {
		// 2000 ticks is 100 seconds: Merlin gains 1 a second and stops at 40, Mordred gains 1
		// every 2 seconds (50) capped at 40, sorcerers also 50 capped at 30; Arthur and the knight
		// get none.
		round("tick 2000");
		assertEquals(0, stat("a", "level"));
		assertEquals(40, stat("b", "level"));
		assertEquals(40, stat("c", "level"));
		assertEquals(0, stat("d", "level"));
		assertEquals(30, stat("e", "level"));
	}

	@Test
	public void spellsCostPointsAndLaunchProjectiles() throws Exception {
		// After 80 ticks (4 s) b has 4 points and c and e have 2 each; the expected 3, 0 and 1
		// mean b's clicks cost 1 in all, c's first two cost 1 each, leaving the third with none,
		// and e's click costs 1.
		String out = round("tick 80", "hold b 1", "click b left", "click b right", "hold c 1", "click c right", "hold c 2", "click c right",
				"click c right", "hold e 1", "click e right", "world");
		assertTrue(out.contains("click cancelled"));
		// Splitting with limit -1 keeps trailing empties, so the part count minus one is the
		// number of occurrences: three small fireballs and only one wither skull.
		assertEquals(3, out.split("SmallFireball", -1).length - 1);
		assertEquals(1, out.split("WitherSkull", -1).length - 1);
		assertEquals(3, stat("b", "level"));
		assertEquals(0, stat("c", "level"));
		assertEquals(1, stat("e", "level"));
	}

	@Test
	public void soulFrenzyGathersEveryoneAndShowsTheSouls() throws Exception {
		// 400 ticks gives Merlin 20 points, the FrenzyCastCost; the first cast finds no souls,
		// then d is killed and respawns as a soul before the second cast starts the frenzy.
		String out = round("tick 400", "hold b 2", "click b right", "hit e d 30", "respawn d", "click b right", "look a", "look e", "world",
				"chat d boo", "hit d e 5");
		assertTrue(out.contains("[b] No souls to revive at this time."));
		assertTrue(out.contains("[a] You hear a shriek as a Soul Frenzy begins..."));
		assertTrue(out.contains(" cannot see [] slot 0\n  0: Crossbow x1"));
		assertTrue(out.contains("e in MerlinGame 185.0,69.0,80.0 "));
		assertTrue(out.contains(" Firework at MerlinGame 185.0,69.0,80.0 power 2 effects [BURST #FFFFFF]"));
		assertTrue(out.contains("[a] Soul d: boo"));
		// During the frenzy soul d can hurt e: 20 minus 5 leaves 15.
		assertEquals(15, stat("e", "health"));
		assertFalse(more("look b").contains("Soul Frenzy"));
		// 1200 ticks is 60 seconds; afterwards a can no longer see soul d.
		out = more("tick 1200", "look a");
		assertTrue(out.contains("[a] The Soul Frenzy has ended!"));
		assertTrue(out.contains(" cannot see [d] "));
	}

	@Test
	public void undeadKnightIsSummonedForADeadKnightAndSparesMordredsSide() throws Exception {
		// 800 ticks is 40 seconds, which gives Mordred 20 points at 1 every 2 seconds, exactly the
		// SummonCastCost 20, so the summon leaves c at 0.
		String out = round("hit e d 30", "tick 800", "hold c 4", "click c right", "look c", "world", "target 6 c", "target 6 e", "target 6 a");
		assertFalse(out.contains("Undead Knight"));
		assertTrue(out.matches("(?s).*#6 (ZOMBIE .*hand IRON_SWORD x1|SKELETON .*hand null)\n  #7 Firework at MerlinGame 60.0,90.0,297.0 power 2 effects \\[BURST #(008000|FFFFFF) fade #FF0000].*"));
		assertTrue(out.contains("armour [CHAINMAIL_HELMET x1, CHAINMAIL_CHESTPLATE x1, CHAINMAIL_LEGGINGS x1, CHAINMAIL_BOOTS x1]"));
		// The summoned mob, entity 6, ignores Mordred c and sorcerer e but targets Arthur a.
		assertTrue(out.contains("6 targets nothing\n6 targets nothing\n6 targets a"));
		assertEquals(0, stat("c", "level"));
		// Killing the mob with 30 damage must also remove it from the plug-in's summonedmobs.
		more("hit a 6 30");
		assertTrue(merlin().summonedmobs.isEmpty());
	}

	@Test
	public void combatRulesProtectAllies() throws Exception {
		// Hits between allies, sorcerers hitting a soul and souls hitting outside a frenzy must
		// all leave health as it was; c's 15 fall damage leaves him at 10, as 25 from d does in
		// mordredFallsOnlyToExcalibur.
		round("hit b a 5", "hit d b 5", "hit a d 5", "hit b d 5", "hit c e 5", "hurt c 15 FALL", "hit e d 30", "respawn d", "hit d e 5", "hit e d 5",
				"hurt d 5 FIRE");
		assertEquals(20, stat("a", "health"));
		assertEquals(20, stat("b", "health"));
		assertEquals(10, stat("c", "health"));
		assertEquals(20, stat("d", "health"));
		assertEquals(20, stat("e", "health"));
	}

	@Test
	public void mordredFallsOnlyToExcalibur() throws Exception {
		// 25 damage from the knight still leaves Mordred at 10; only after a holds slot 1
		// (Excalibur) does the same hit kill him.
		String out = round("hit d c 25");
		assertEquals(10, stat("c", "health"));
		out = more("hold a 1", "hit a c 25");
		assertTrue(out.contains("c dropped 0 items and 0 exp"));
	}

	@Test
	public void theDeadBecomeSouls() throws Exception {
		// d dies from a fall and e is killed by a, so both death messages are checked; d's soul
		// look shows flight, invisibility and white garments.
		String out = round("tick 20", "hurt d 30 FALL", "hit a e 30", "respawn d", "look d", "look a", "chat d hello", "touch d a", "respawn e", "look d");
		assertTrue(out.contains("d dropped 0 items and 0 exp\n[a] Sir d has died!"));
		assertTrue(out.contains("e dropped 0 items and 0 exp\n[a] Sorcerer e has been slain!"));
		assertTrue(out.contains("[d] You've died! You are now a soul."));
		assertTrue(out.contains("d in MerlinGame 185.0,69.0,80.0 as Vengeful Soul health 20 level 0 ADVENTURE flight true pickup false team Knights compass null effects [INVISIBILITY] cannot see [] slot 0\n  armour [Soul Garmet x1 #FFFFFF, Soul Garmet x1 #FFFFFF, Soul Garmet x1 #FFFFFF, Soul Garmet x1 #FFFFFF]"));
		assertTrue(out.contains(" cannot see [d] "));
		assertTrue(out.contains("[d] Soul d: hello"));
		// A soul's chat reaches d but not the living a, and touching a gives a only "You feel a
		// presence".
		assertFalse(out.contains("[a] Soul d"));
		assertTrue(out.contains("[a] You feel a presence..."));
		assertFalse(out.contains("cannot see [e]"));
	}

	@Test
	public void roundEndsResetsAndAnotherStarts() throws Exception {
		// With Arthur dead, Merlin b is told and gets Excalibur in slot 3; once b and knight d
		// also die, Mordred's side wins and the map resets.
		String out = round("hit c a 30", "respawn a", "look b", "hit c b 30", "respawn b", "hit e d 30", "respawn d");
		assertTrue(out.contains("[b] With King Arthur dead, only you can stop Mordred."));
		assertTrue(out.contains("  3: Excalibur x1"));
		assertTrue(out.contains("[a] King Arthur and his knights have been slain!\n[a] Mordred and his sorcerers have won!"));
		assertTrue(out.contains("[a] Thanks for playing Merlin! Map resetting..."));
		// 200 ticks later a is back in the main world in survival with no team, and no MerlinGame
		// world remains.
		out = more("tick 200", "look a", "world");
		assertTrue(out.contains("a in world 0.0,64.0,0.0 as a health 20 level 0 SURVIVAL flight true pickup true team null compass null effects [] cannot see [] slot 0\n  armour [null, null, null, null]"));
		assertFalse(out.contains("MerlinGame"));
		// START queues everyone again; the extra 100 ticks (5 s) give Merlin 5 points, so points
		// started over at 0 in the new round.
		more(START, "tick 600", "tick 100");
		assertEquals(5, stat("b", "level"));
		out = more("hold a 1", "hit a c 30", "respawn c", "hit a e 30", "respawn e");
		assertTrue(out.contains("[a] Mordred and his sorcerers have been slain!\n[a] King Arthur and his knights have won!"));
	}

	@Test
	public void noDroppingDuringARound() throws Exception {
		round("drop a");
		// The cancelled drop keeps the crossbow in a's held slot 0.
		assertTrue(more("look a").contains("  0: Crossbow x1"));
	}

	@Test
	public void quittingDuringARoundCountsAsLost() throws Exception {
		String out = round("hold a 1", "hit a c 30", "respawn c");
		// e is fetched before quitting, because lookup only finds online players.
		Player e = console.server.getPlayer("e");
		// Mordred is already dead, so e quitting removes the last of his side and the knights win;
		// e is reset and taken off the queue.
		out = more("quit e");
		assertTrue(out.contains("[a] King Arthur and his knights have won!"));
		assertTrue(e.look().startsWith("e in world 0.0,64.0,0.0 as e health 20 level 0 SURVIVAL flight false pickup true team null "));
		assertFalse(merlin().joined.contains(e));
	}

	@Test
	public void quittingOrDyingOutsideARoundLeavesTheQueue() throws Exception {
		// Leaving by quitting (a) or by dying (b) outside a round both take a player off the queue
		// without an exception, leaving only c.
		String out = run("join a", "join b", "join c", "console /merlinforcejoinall", "quit a", "hurt b 30 FALL");
		assertFalse(out.contains("Exception"));
		assertTrue(out.contains("[b] [Merlin] You have left the queue because you died."));
		assertEquals("[c]", merlin().joined.toString());
	}
}
