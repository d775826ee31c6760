/*
 * Runs one round of an Arthurian team game on a Bukkit server and keeps all round state in public
 * fields, passing itself to the listener and command executor it registers. A round begins at
 * movePlayers1, which teleports joined players to camelot. It then chains giveRoles, movePlayers2,
 * tellInfo and giveGear, and each of these calls the next as its last step. Deaths flow through
 * makeSoul into handlePlayerLoss, which updates the dead flags and lists and calls endGame once a
 * side is wiped out. endGame waits, restores every player through returnStats, deletes the world
 * folder and resets the fields and scoreboard teams. clearStats must run for a player before
 * returnStats, because returnStats reads the inventory, armor and location stored under that name.
 */
package plugin.Merlin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Bukkit creates one instance and calls onEnable, so every field below is server-wide state for
 * the single round in progress.
 */
public final class Merlin extends JavaPlugin {
	
	/**
	 * Created during field initialization with this instance, so it already exists when onEnable
	 * wires it to the commands.
	 */
	public MerlinCommands CommandExecutor = new MerlinCommands(this);
	/**
	 * Stays null until onEnable, and the magic point timers in giveGear read it on every run.
	 */
	public FileConfiguration config = null;
	public String prefix = ChatColor.DARK_GREEN + "[" + ChatColor.BLUE + "Merlin" + ChatColor.DARK_GREEN + "] " + ChatColor.RESET;
	/**
	 * Arena world whose player list drives giveRoles, giveGear, handlePlayerLoss and endGame; it
	 * is not assigned in this class and must be set before a round starts.
	 */
	public World w = null;
	/**
	 * Role holders picked by giveRoles; handlePlayerLoss compares against them by reference to set
	 * the matching dead flag.
	 */
	public Player king = null;
	public Player merlin = null;
	public Player mordred = null;
	/**
	 * When non-null, each chosen player takes that role instead of a random pick in giveRoles;
	 * endGame clears all three.
	 */
	public Player chosenking = null;
	public Player chosenmerlin = null;
	public Player chosenmordred = null;
	public String kingname = ChatColor.GREEN + "King Arthur" + ChatColor.RESET;
	public String merlinname = ChatColor.BLUE + "Merlin" + ChatColor.RESET;
	public String mordredname = ChatColor.DARK_RED + "Mordred" + ChatColor.RESET;
	/**
	 * Set by handlePlayerLoss and read by the win checks and the magic point timers; endGame
	 * resets them.
	 */
	public boolean kingdead = false;
	public boolean merlindead = false;
	public boolean mordreddead = false;
	public boolean soulfrenzy = false;
	public boolean announcedStart = false;
	/**
	 * Guards handing Merlin Excalibur, so he receives it once even though handlePlayerLoss runs
	 * again on later deaths.
	 */
	public boolean gaveExcalibur = false;
	/**
	 * Players teleported by movePlayers1; role assignment itself draws from the world's players,
	 * not from this list.
	 */
	public List<Player> joined = new ArrayList<Player>();
	/**
	 * giveRoles replaces these with subList views over its pool list, so they share storage with
	 * that list.
	 */
	public List<Player> knights = new ArrayList<Player>();
	public List<Player> sorcerers = new ArrayList<Player>();
	public List<Player> souls = new ArrayList<Player>();
	/**
	 * Filled by handlePlayerLoss; the win checks compare their sizes with knights and sorcerers.
	 */
	public List<Player> deadknights = new ArrayList<Player>();
	public List<Player> deadsorcerers = new ArrayList<Player>();
	public List<LivingEntity> summonedmobs = new ArrayList<LivingEntity>();
	/**
	 * Repeating magic point tasks from giveGear, kept so endGame can cancel them.
	 */
	public List<BukkitTask> timers = new ArrayList<BukkitTask>();
	/**
	 * Reassigned by several item builders, so it holds whichever lore list was built last.
	 */
	public List<String> lore = new ArrayList<String>();
	/**
	 * Keyed by player name; clearStats fills these maps and returnStats reads them back.
	 */
	public HashMap<String, ItemStack[]> playerinvs = new HashMap<String, ItemStack[]>();
	public HashMap<String, ItemStack[]> playerarmor = new HashMap<String, ItemStack[]>();
	public HashMap<String, Location> playerlocations = new HashMap<String, Location>();
	/**
	 * Gates the magic point timers: the tasks stay scheduled but do nothing while it is false.
	 */
	public boolean playing = false;
	/**
	 * Set at the start of endGame and checked by both win tests, so a round ends once.
	 */
	public boolean end = false;
	/**
	 * Makes the king-and-Merlin-dead broadcast go out once per round.
	 */
	public boolean announced = false;
	/**
	 * Spawn points for the two sides; endGame nulls them, so they must be set again before
	 * movePlayers1 runs.
	 */
	public Location camelot = null;
	public Location sorcerercamp = null;
	/**
	 * Game scoreboard whose five teams give names a color prefix; built in onEnable and rebuilt in
	 * endGame.
	 */
	public Scoreboard scoreboard = null;
	public Team kingTeam = null;
	public Team merlinTeam = null;
	public Team mordredTeam = null;
	public Team knightTeam = null;
	public Team sorcererTeam = null;
	public Plugin plugin = this;
	
	@Override
	public void onEnable() {
		// Register listener events.
        getServer().getPluginManager().registerEvents(new MerlinEvents(this), this);
        // Register executor commands.
        getCommand("merlinjoin").setExecutor(CommandExecutor);
		// Each command name must be declared in the plugin's command list, since getCommand
		// returns null for an undeclared name and setExecutor would then throw.
		getCommand("merlinleave").setExecutor(CommandExecutor);
		getCommand("merlinforcejoin").setExecutor(CommandExecutor);
		getCommand("merlinforcejoinall").setExecutor(CommandExecutor);
		getCommand("choosearthur").setExecutor(CommandExecutor);
		getCommand("choosemerlin").setExecutor(CommandExecutor);
		getCommand("choosemordred").setExecutor(CommandExecutor);
		
		config = this.getConfig();
		
		// Initilaization of config.
		config.addDefault("Plugin.SecondsToStart", 30);
		config.addDefault("Plugin.PlayerMinimum", 5);
		config.addDefault("Plugin.CustomMapSaveName", "Camelot");
		config.addDefault("SpawnCoordinates.CamelotX", 185);
		config.addDefault("SpawnCoordinates.CamelotY", 69);
		config.addDefault("SpawnCoordinates.CamelotZ", 80);
		config.addDefault("SpawnCoordinates.SorcererCampX", 60);
		config.addDefault("SpawnCoordinates.SorcererCampY", 90);
		config.addDefault("SpawnCoordinates.SorcererCampZ", 297);
		// Magic points are stored as player experience levels: every SecondsTillGivePoints seconds
		// a role gains PointsPerGive levels while below Max, as the timers in giveGear show.
		config.addDefault("MagicPoints.Merlin.Max", 40);
		config.addDefault("MagicPoints.Merlin.SecondsTillGivePoints", 1);
		config.addDefault("MagicPoints.Merlin.PointsPerGive", 1);
		config.addDefault("MagicPoints.Merlin.NormalCastCost", 1);
		config.addDefault("MagicPoints.Merlin.FrenzyCastCost", 20);
		config.addDefault("MagicPoints.Mordred.Max", 40);
		config.addDefault("MagicPoints.Mordred.SecondsTillGivePoints", 2);
		config.addDefault("MagicPoints.Mordred.PointsPerGive", 1);
		config.addDefault("MagicPoints.Mordred.NormalCastCost", 1);
		config.addDefault("MagicPoints.Mordred.SummonCastCost", 20);
		config.addDefault("MagicPoints.Sorcerers.Max", 30);
		config.addDefault("MagicPoints.Sorcerers.SecondsTillGivePoints", 2);
		config.addDefault("MagicPoints.Sorcerers.PointsPerGive", 1);
		config.addDefault("MagicPoints.Sorcerers.NormalCastCost", 1);
		// copyDefaults makes the saved file include every default key it lacks, so saveConfig
		// writes a complete config; saveDefaultConfig then finds a file already present.
		config.options().copyDefaults(true);
		saveConfig();
		saveDefaultConfig();
		
		// Define and make Scoreboard.
		scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
		// A scoreboard rejects a second team with the same name, which is why endGame builds a new
		// scoreboard before registering these five again.
		kingTeam = scoreboard.registerNewTeam("King");
		merlinTeam = scoreboard.registerNewTeam("Merlin");
		mordredTeam = scoreboard.registerNewTeam("Mordred");
		knightTeam = scoreboard.registerNewTeam("Knights");
		sorcererTeam = scoreboard.registerNewTeam("Sorcerers");
		kingTeam.setPrefix("" + ChatColor.GREEN);
		// Each team gets a color prefix, no friendly fire, and no sight of invisible teammates.
		kingTeam.setCanSeeFriendlyInvisibles(false);
		kingTeam.setAllowFriendlyFire(false);
		merlinTeam.setPrefix("" + ChatColor.BLUE);
		merlinTeam.setCanSeeFriendlyInvisibles(false);
		merlinTeam.setAllowFriendlyFire(false);
		mordredTeam.setPrefix("" + ChatColor.DARK_RED);
		mordredTeam.setCanSeeFriendlyInvisibles(false);
		mordredTeam.setAllowFriendlyFire(false);
		knightTeam.setPrefix("" + ChatColor.AQUA);
		knightTeam.setCanSeeFriendlyInvisibles(false);
		knightTeam.setAllowFriendlyFire(false);
		sorcererTeam.setPrefix("" + ChatColor.DARK_PURPLE);
		sorcererTeam.setCanSeeFriendlyInvisibles(false);
		sorcererTeam.setAllowFriendlyFire(false);
		
		try {
		    // Metrics is constructed and started here; an IOException is swallowed so enabling the
		    // plugin still completes.
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		    // Failed to submit the stats :-(
		}
	}
	
	// Method to copy directories.
	public void copyDirectory(File sourceLocation , File targetLocation) throws IOException {
	    // Recurses through directories, creating each missing target folder before copying its
	    // children into it, and copies plain files byte for byte.
	    if (sourceLocation.isDirectory()) {
	        if (!targetLocation.exists()) {
	            targetLocation.mkdirs();
	        }

	        // Each child name is joined to both the source and the target parent, so the copied
	        // tree keeps the same shape.
	        String[] children = sourceLocation.list();
	     for (int i=0; i<children.length; i++) {
	            copyDirectory(new File(sourceLocation, children[i]),
	                    new File(targetLocation, children[i]));
	        }
	    } else {

	        // FileOutputStream creates the target file or truncates an existing one.
	        InputStream in = new FileInputStream(sourceLocation);
	        OutputStream out = new FileOutputStream(targetLocation);

	        // Copy the bits from input stream to output stream
	        byte[] buf = new byte[1024];
	        int len;
	        // read returns -1 at the end of the stream, and each pass writes only the len bytes
	        // actually read into the 1024-byte buffer.
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	    }
	}
	
	/**
	 * Returns an int from min to max inclusive: Math.random lies in [0,1), so for min 0 and max 4
	 * it scales to [0,5) and the cast yields 0 to 4. With max equal to min - 1, as for an empty
	 * list, the product is 0 and min is returned.
	 */
	public int randomNumber(int min, int max){
    	return min + (int)(Math.random() * ((max - min) + 1));
    }
	
	// Called when player joins the game.
	// Saves their inventory and clears it for the game.
	@SuppressWarnings("deprecation")
	public void clearStats(Player p) {
		// Contents, armor and location are saved by name before the inventory is cleared below; a
		// second call for the same name replaces the saved entries.
		playerinvs.put(p.getName(), p.getInventory().getContents());
		playerarmor.put(p.getName(), p.getInventory().getArmorContents());
		playerlocations.put(p.getName(), p.getLocation());
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		p.setGameMode(GameMode.ADVENTURE);
		p.setCanPickupItems(false);
		// Level is reset because levels serve as magic points for the role timers in giveGear.
		p.setLevel(0);
	}
	
	// Called when player leaves the game.
	// Places their old inventory back into their inventory.
	@SuppressWarnings("deprecation")
	public void returnStats(Player p) {
		// Restores the plain name and gives the player a fresh empty scoreboard, which drops the
		// team color prefixes.
		p.setDisplayName(p.getName());
		p.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
		// Needs a prior clearStats for this name, since the location is read from the map saved
		// there.
		p.teleport(playerlocations.get(p.getName()));
		// Game items are cleared first, then the saved contents and armor are written back.
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		p.getInventory().setContents(playerinvs.get(p.getName()));
		p.getInventory().setArmorContents(playerarmor.get(p.getName()));
		p.setGameMode(GameMode.SURVIVAL);
		p.setCanPickupItems(true);
		playerinvs.remove(p.getName());
		playerlocations.remove(p.getName());
	}
	
	/**
	 * Builds a new one-item diamond sword on each call. Name and lore go on the meta obtained from
	 * getItemMeta and take effect only once setItemMeta writes it back.
	 */
	@SuppressWarnings("deprecation")
	public ItemStack getExcalibur() {
	//Method to make Excalibur sword so we don't have to manually declare it each time it is needed.
		ItemStack excalibur = new ItemStack(Material.DIAMOND_SWORD, 1);
		ItemMeta exmeta = excalibur.getItemMeta();
		// Assigns the shared lore field rather than a local list, unlike getCrossbow.
		lore = new ArrayList<String>();
		exmeta.setDisplayName(ChatColor.GOLD + "Excalibur");
		lore.add(ChatColor.DARK_GRAY + "" + ChatColor.ITALIC + "Forged in a dragon's breath.");
		exmeta.setLore(lore);
		excalibur.setItemMeta(exmeta);
		return excalibur;
	}
	
	/**
	 * A plain bow renamed Crossbow, built with a local lore list; giveGear gives it to the king
	 * and each knight.
	 */
	public ItemStack getCrossbow() {
	//Method to make crossbow so we don't have to manually declare it each time it is needed.
		ItemStack crossbow = new ItemStack(Material.BOW, 1);
		ItemMeta crossmeta = crossbow.getItemMeta();
		ArrayList<String> lore = new ArrayList<String>();
		crossmeta.setDisplayName(ChatColor.GRAY + "Crossbow");
		lore.add(ChatColor.DARK_GRAY + "Pewm pewm.");
		crossmeta.setLore(lore);
		crossbow.setItemMeta(crossmeta);
		return crossbow;
	}
	
	/**
	 * Blaze rod named Fireball; giveGear hands one to Merlin, Mordred and each sorcerer.
	 */
	@SuppressWarnings("deprecation")
	public ItemStack getFireball() {
	//Method to make fireball so we don't have to manually declare it each time it is needed.
		ItemStack fireball = new ItemStack(Material.BLAZE_ROD, 1);
		ItemMeta firemeta = fireball.getItemMeta();
		lore = new ArrayList<String>();
		firemeta.setDisplayName(ChatColor.GOLD + "Fireball");
		lore.add(ChatColor.DARK_GRAY + "Shoot Fireballs with this.");
		firemeta.setLore(lore);
		fireball.setItemMeta(firemeta);
		return fireball;
	}
	
	/**
	 * Nether star named Soul Frenzy with two lore lines; giveGear gives it only to Merlin.
	 */
	public ItemStack getFrenzy() {
	//Method to make frenzy so we don't have to manually declare it each time it is needed.
		ItemStack frenzy = new ItemStack(Material.NETHER_STAR, 1);
		ItemMeta frenzymeta = frenzy.getItemMeta();
		lore = new ArrayList<String>();
		frenzymeta.setDisplayName(ChatColor.BLUE + "Soul Frenzy");
		lore.add(ChatColor.GOLD + "Summons the souls of the dead.");
		lore.add(ChatColor.GOLD + "(One time use)");
		frenzymeta.setLore(lore);
		frenzy.setItemMeta(frenzymeta);
		return frenzy;
	}
	
	/**
	 * Flint named Wither Skull, given only to Mordred by giveGear.
	 */
	@SuppressWarnings("deprecation")
	public ItemStack getWitherskull() {
	//Method to make witherskull so we don't have to manually declare it each time it is needed.
		ItemStack wither = new ItemStack(Material.FLINT, 1);
		ItemMeta withmeta = wither.getItemMeta();
		lore = new ArrayList<String>();
		withmeta.setDisplayName(ChatColor.BLACK + "Wither Skull");
		lore.add(ChatColor.DARK_PURPLE + "Shoot Wither Skulls with this.");
		withmeta.setLore(lore);
		wither.setItemMeta(withmeta);
		return wither;
	}
	
	/**
	 * Bone named Undead Knight; no method in this class hands it out.
	 */
	@SuppressWarnings("deprecation")
	public ItemStack getSummonUndead() {
	//Method to make summonundead so we don't have to manually declare it each time it is needed.
		ItemStack und = new ItemStack(Material.BONE, 1);
		ItemMeta undmeta = und.getItemMeta();
		lore = new ArrayList<String>();
		undmeta.setDisplayName(ChatColor.BLACK + "Undead Knight");
		lore.add(ChatColor.DARK_PURPLE + "Summon an Undead Knight with this.");
		undmeta.setLore(lore);
		und.setItemMeta(undmeta);
		return und;
	}
	
	/**
	 * Turns a dead player into a flying, invisible spectator and then records the death through
	 * handlePlayerLoss.
	 */
	@SuppressWarnings("deprecation")
	public void makeSoul(Player p) {
		PlayerInventory inv = p.getInventory();
		inv.clear();
		p.setHealth(20);
		p.setAllowFlight(true);
		// Added to souls before the visibility loops, so the second loop reaches it, where the p
		// != p2 check skips it.
		souls.add(p);
		
		// Hide player from everyone.
		for (Player p2 : w.getPlayers()) {
			// Hides the soul from every player in the world, other souls included; the next loop
			// then re-shows souls to each other in both directions.
			p2.hidePlayer(p);
		}
		// Show only souls to player.
		for (Player p2 : souls) {
			if (p != p2) {
				p.showPlayer(p2);
				p2.showPlayer(p);
			}
		}
		
		p.setDisplayName(ChatColor.GRAY + "Vengeful Soul");
		// A duration of Integer.MAX_VALUE keeps the effect for the rest of the round; endGame
		// overrides it with a zero-duration one.
		p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1));
		//Make soul helmet, chestplate, leggings, and boots:
		//So we handle players when they die.
		ItemStack soulhat = new ItemStack(Material.LEATHER_HELMET, 1);
		ItemStack soulchestplate = new ItemStack(Material.LEATHER_CHESTPLATE, 1);
		ItemStack soulleggings = new ItemStack(Material.LEATHER_LEGGINGS, 1);
		ItemStack soulshoes = new ItemStack(Material.LEATHER_BOOTS, 1);
		// One LeatherArmorMeta from the helmet is reused for all four pieces, so they share the
		// name, lore and white color.
		LeatherArmorMeta soulmeta = (LeatherArmorMeta) soulhat.getItemMeta();
		ArrayList<String> lore = new ArrayList<String>();
		soulmeta.setDisplayName(ChatColor.GRAY + "Soul Garmet");
		lore.add(ChatColor.DARK_GRAY + "Very comfy...");
		soulmeta.setLore(lore);
		soulmeta.setColor(Color.fromRGB(255, 255, 255));
		soulhat.setItemMeta(soulmeta);
		soulchestplate.setItemMeta(soulmeta);
		soulleggings.setItemMeta(soulmeta);
		soulshoes.setItemMeta(soulmeta);
		inv.setHelmet(soulhat);
		inv.setChestplate(soulchestplate);
		inv.setLeggings(soulleggings);
		inv.setBoots(soulshoes);
		//Tell player they are dead, and what to do next.
		p.sendRawMessage(ChatColor.GRAY + "You've died! You are now a soul.");
		p.sendRawMessage(ChatColor.GRAY + "As a soul, you can fly around and watch the battle, or talk to other souls.");
		p.sendRawMessage(ChatColor.GRAY + "You can click a living player to alert them to your presence.");
		// Runs last and may call endGame, which schedules the reset for later.
		handlePlayerLoss(p);
	}
	
	/**
	 * Start of the role setup chain; camelot must be set, and everyone lands there before
	 * giveRoles sends some players on to the sorcerer camp.
	 */
	public void movePlayers1() {
	//Give roles all players (teleported to camelot).
		for (Player p : joined) {
			p.teleport(camelot);
		}
		giveRoles();
	}
	
	public void giveRoles() {
	//Determine random roles and join correct teams with colored names.
		//Tell players what they are and what to do.
		List<Player> players = w.getPlayers();
		if (chosenking != null) {
			players.remove(chosenking);
		}
		if (chosenmerlin != null) {
			players.remove(chosenmerlin);
		}
		if (chosenmordred != null) {
			players.remove(chosenmordred);
		}
		//Randomly select a player to be King Arthur.
		int key = randomNumber(0, players.size()-1);
		if (chosenking == null) {
			king = players.get(key);
		}
		else {
			king = chosenking;
		}
		// Removing the assigned player keeps each one to a single role; a chosen player was
		// already removed above, so for them this does nothing.
		players.remove(king);
		kingTeam.addPlayer(king);
		//Randomly select a player to be Merlin.
		key = randomNumber(0, players.size()-1);
		if (chosenmerlin == null) {
			merlin = players.get(key);
		}
		else {
			merlin = chosenmerlin;
		}
		players.remove(merlin);
		merlinTeam.addPlayer(merlin);
		//Randomly select a player to be Mordred.
		key = randomNumber(0, players.size()-1);
		if (chosenmordred == null) {
			mordred = players.get(key);
		}
		else {
			mordred = chosenmordred;
		}
		players.remove(mordred);
		mordredTeam.addPlayer(mordred);
		//Put half of remaining players in the Knights of the Round Table group, and half in Mordred's Sorcerers group.
		knights = players.subList(0, players.size() / 2);
		sorcerers = players.subList(players.size() / 2, players.size());
		for (Player p : knights) {
			knightTeam.addPlayer(p);
		}
		for (Player p : sorcerers) {
			sorcererTeam.addPlayer(p);
		}
		//Give all players their colored nicknames depending on their team.
		king.setDisplayName(kingname);
		merlin.setDisplayName(merlinname);
		mordred.setDisplayName(mordredname);
		for (Player p : knights) {
			p.setDisplayName(ChatColor.AQUA + "Sir " + p.getName() + ChatColor.RESET);
		}
		for (Player p : sorcerers) {
			p.setDisplayName(ChatColor.DARK_PURPLE + "Sorcerer " + p.getName() + ChatColor.RESET);
		}
		// Hands on to movePlayers2, which in turn calls tellInfo and then giveGear.
		movePlayers2();
	}
	
	public void movePlayers2() {
	//Moves remaining players to new spawn positions (Teleports them again)
		king.teleport(camelot);
		merlin.teleport(camelot);
		mordred.teleport(sorcerercamp);
		for (Player p : knights) {
			p.teleport(camelot);
		}
		for (Player p : sorcerers) {
			p.teleport(sorcerercamp);
		}
		tellInfo();
	}
	
	public void tellInfo() {
	//Tell each player their role and objective.
		king.sendRawMessage(ChatColor.YELLOW + "You are " + ChatColor.GREEN + ChatColor.UNDERLINE + "King Arthur" + ChatColor.YELLOW + ", leader of the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.YELLOW + "!");
		king.sendRawMessage(ChatColor.YELLOW + "You must slay " + mordredname + ChatColor.YELLOW + " with your sword, " + ChatColor.GOLD + "Excalibur" + ChatColor.YELLOW + ".");
		merlin.sendRawMessage(ChatColor.YELLOW + "You are " + ChatColor.BLUE + ChatColor.UNDERLINE + "Merlin the Sorcerer" + ChatColor.YELLOW + ".");
		merlin.sendRawMessage(ChatColor.YELLOW + "You must protect " + kingname + ChatColor.YELLOW + " so that he can defeat " + mordredname + ChatColor.YELLOW + ".");
		merlin.sendRawMessage(ChatColor.YELLOW + "If " + kingname + ChatColor.YELLOW + " dies, you must use his sword, " + ChatColor.GOLD + "Excalibur" + ChatColor.YELLOW + ", to slay " + mordredname + ChatColor.YELLOW + " yourself.");
		mordred.sendRawMessage(ChatColor.RED + "You are " + ChatColor.DARK_RED + ChatColor.UNDERLINE + "Mordred" + ChatColor.RED + ", the leader of a magical war against " + kingname + ChatColor.RED + ".");
		mordred.sendRawMessage(ChatColor.RED + "You and your " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.RED + " must slay " + kingname + ChatColor.RED + " and his " + ChatColor.AQUA + "Knights" + ChatColor.RED + ".");
		mordred.sendRawMessage(ChatColor.RED + "Only " + kingname + ChatColor.RED + " and " + merlinname + ChatColor.RED + " have the ability to slay you in combat.");
		// Reuses the display names set in giveRoles, so it has to run after giveRoles.
		for (Player p : knights) {
			p.sendRawMessage(ChatColor.YELLOW + "You are " + p.getDisplayName() + ChatColor.YELLOW + ", one of the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.YELLOW + ", led by " + kingname + ChatColor.YELLOW + ".");
			p.sendRawMessage(ChatColor.YELLOW + "Your job is to charge into battle with " + kingname + ChatColor.YELLOW + " and defeat " + ChatColor.DARK_RED + mordredname + ChatColor.DARK_RED + "'s " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.YELLOW + ".");
		}
		for (Player p : sorcerers) {
			p.sendRawMessage(ChatColor.RED + "You are " + p.getDisplayName() + ChatColor.RED + ", one of " + mordredname + ChatColor.DARK_RED + "'s" + ChatColor.DARK_PURPLE + " evil sorcerers" + ChatColor.RED + ".");
			p.sendRawMessage(ChatColor.RED + "You must slay " + kingname + ChatColor.RED + " and the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.RED + ".");
		}
		giveGear();
	}
	
	@SuppressWarnings("deprecation")
	public void giveGear() {
	//Give each player their class restricted gear.
		//First clear everyone, just to be sure.
		for (Player p : w.getPlayers()) {
			p.getInventory().clear();
			p.getInventory().setArmorContents(null);
		}
		//Give King Arthur his weapons: crossbow, arrows, and Excalibur.
		//Also gives him a diamond helmet and chainmail.
		PlayerInventory inv = king.getInventory();
		inv.addItem(getCrossbow());
		inv.addItem(getExcalibur());
		// Four stacks of 64 give the king 256 arrows; each knight gets the same below.
		for (int i=0; i<4; i++) {
			inv.addItem(new ItemStack(Material.ARROW, 64));
		}
		inv.setHelmet(new ItemStack(Material.DIAMOND_HELMET, 1));
		inv.setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE, 1));
		inv.setLeggings(new ItemStack(Material.CHAINMAIL_LEGGINGS, 1));
		inv.setBoots(new ItemStack(Material.CHAINMAIL_BOOTS, 1));
		//Give Merlin his gear: stone sword, fireball, soul frenzy, and clothes.
		inv = merlin.getInventory();
		inv.addItem(new ItemStack(Material.STONE_SWORD, 1));
		inv.addItem(getFireball());
		inv.addItem(getFrenzy());
		//Make Merlin's clothes: leather helmet, iron chestplate, leather leggings, iron boots.
		ItemStack merlinhat = new ItemStack(Material.LEATHER_HELMET, 1);
		ItemStack merlinchestplate = new ItemStack(Material.IRON_CHESTPLATE, 1);
		ItemStack merlinleggings = new ItemStack(Material.LEATHER_LEGGINGS, 1);
		ItemStack merlinshoes = new ItemStack(Material.IRON_BOOTS, 1);
		// The meta comes from the leather helmet. Name and lore reach the iron chestplate and
		// boots before the blue color is set, and only the two leather pieces receive the meta
		// after the color.
		LeatherArmorMeta merlinmeta = (LeatherArmorMeta) merlinhat.getItemMeta();
		ArrayList<String> lore = new ArrayList<String>();
		merlinmeta.setDisplayName(ChatColor.BLUE + "Merlin's Clothes");
		lore.add(ChatColor.GOLD + "And you were expecting a robe...");
		merlinmeta.setLore(lore);
		merlinchestplate.setItemMeta(merlinmeta);
		merlinshoes.setItemMeta(merlinmeta);
		merlinmeta.setColor(Color.fromRGB(51, 102, 204));
		merlinhat.setItemMeta(merlinmeta);
		merlinleggings.setItemMeta(merlinmeta);
		inv.setHelmet(merlinhat);
		inv.setChestplate(merlinchestplate);
		inv.setLeggings(merlinleggings);
		inv.setBoots(merlinshoes);
		//Give Mordred his gear: iron sword, fireball, witherskull, mordred armor, compass.
		inv = mordred.getInventory();
		ItemStack msword = new ItemStack(Material.IRON_SWORD, 1);
		ItemMeta mswordmeta = msword.getItemMeta();
		lore = new ArrayList<String>();
		mswordmeta.setDisplayName(ChatColor.DARK_RED + "Clarent");
		lore.add(ChatColor.DARK_PURPLE + "Arthur shall meet his fate by this blade...");
		mswordmeta.setLore(lore);
		msword.setItemMeta(mswordmeta);
		inv.addItem(msword);
		inv.addItem(getFireball());
		inv.addItem(getWitherskull());
		inv.addItem(new ItemStack(Material.COMPASS, 1));
		// Points Mordred's compass toward camelot.
		mordred.setCompassTarget(camelot);
		//Make Mordred's armor.
		ItemStack mordredhat = new ItemStack(Material.IRON_HELMET, 1);
		ItemStack mordredchestplate = new ItemStack(Material.CHAINMAIL_CHESTPLATE, 1);
		ItemStack mordredleggings = new ItemStack(Material.LEATHER_LEGGINGS, 1);
		ItemStack mordredshoes = new ItemStack(Material.IRON_BOOTS, 1);
		// The meta is taken from the leather leggings and is colored only after the iron and
		// chainmail pieces receive it.
		LeatherArmorMeta mordredmeta = (LeatherArmorMeta) mordredleggings.getItemMeta();
		lore = new ArrayList<String>();
		mordredmeta.setDisplayName(ChatColor.RED + "Mordred's Attire");
		lore.add(ChatColor.DARK_RED + "Fit for the leader of a magical war.");
		mordredmeta.setLore(lore);
		mordredhat.setItemMeta(mordredmeta);
		mordredchestplate.setItemMeta(mordredmeta);
		mordredshoes.setItemMeta(mordredmeta);
		mordredmeta.setColor(Color.fromRGB(145, 40, 40));
		mordredleggings.setItemMeta(mordredmeta);
		inv.setHelmet(mordredhat);
		// The chestplate is passed as a new ItemStack copy of the one built above.
		inv.setChestplate(new ItemStack(mordredchestplate));
		inv.setLeggings(mordredleggings);
		inv.setBoots(mordredshoes);
		//Give Knights their crossbow, arrows, iron sword, and chainmail
		//(So knights have ranged and melee attack.)
		for (Player p : knights) {
			inv = p.getInventory();
			inv.addItem(getCrossbow());
			ItemStack sword = new ItemStack(Material.IRON_SWORD, 1);
			ItemMeta swordmeta = sword.getItemMeta();
			lore = new ArrayList<String>();
			swordmeta.setDisplayName(ChatColor.GRAY + "Sword");
			lore.add(ChatColor.DARK_GRAY + "Standard issue.");
			swordmeta.setLore(lore);
			sword.setItemMeta(swordmeta);
			inv.addItem(sword);
			for (int i=0; i<4; i++) {
				inv.addItem(new ItemStack(Material.ARROW, 64));
			}
			inv.setHelmet(new ItemStack(Material.CHAINMAIL_HELMET, 1));
			inv.setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE, 1));
			inv.setLeggings(new ItemStack(Material.CHAINMAIL_LEGGINGS, 1));
			inv.setBoots(new ItemStack(Material.CHAINMAIL_BOOTS, 1));
		}
		//Give Sorcerers their stone sword, and fireballs.
		for (Player p : sorcerers) {
			inv = p.getInventory();
			inv.addItem(new ItemStack(Material.STONE_SWORD, 1));
			inv.addItem(getFireball());
			ItemStack sorcererhat = new ItemStack(Material.IRON_HELMET, 1);
			ItemStack sorcererchestplate = new ItemStack(Material.LEATHER_CHESTPLATE, 1);
			ItemStack sorcererleggings = new ItemStack(Material.LEATHER_LEGGINGS, 1);
			ItemStack sorcerershoes = new ItemStack(Material.IRON_BOOTS, 1);
			// Same pattern as Mordred's armor: the meta comes from the leather chestplate, and the
			// purple color is set after the iron helmet and boots receive it.
			LeatherArmorMeta sorcerermeta = (LeatherArmorMeta) sorcererchestplate.getItemMeta();
			lore = new ArrayList<String>();
			sorcerermeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Sorcerer's Garb");
			lore.add(ChatColor.DARK_PURPLE + "Fit for an evil sorcerer.");
			sorcerermeta.setLore(lore);
			sorcererhat.setItemMeta(sorcerermeta);
			sorcerershoes.setItemMeta(sorcerermeta);
			sorcerermeta.setColor(Color.fromRGB(109, 28, 164));
			sorcererchestplate.setItemMeta(sorcerermeta);
			sorcererleggings.setItemMeta(sorcerermeta);
			inv.setHelmet(sorcererhat);
			inv.setChestplate(sorcererchestplate);
			inv.setLeggings(sorcererleggings);
			inv.setBoots(sorcerershoes);
		}
		
		// Set player's scoreboards to scoreboard for color team names.
		for (Player p : w.getPlayers()) {
			// Switching each player to this scoreboard is what makes the team prefixes show.
			p.setScoreboard(scoreboard);
		}
		
		// Periodic Tasks for gaining magic points (For Merlin, Mordred, and Sorcerers)
		timers.add(new BukkitRunnable() {
			public void run() {
				if (playing) {
					// Adds PointsPerGive levels while Merlin is alive and below Max; with the
					// defaults of Max 40 and 1 per give, a level of 39 becomes 40 and then stays
					// there.
					if (merlindead == false && merlin.getLevel() < config.getInt("MagicPoints.Merlin.Max")) {
						merlin.setLevel(merlin.getLevel() + config.getInt("MagicPoints.Merlin.PointsPerGive"));
					}
				} else {
					// While playing is false the task stays scheduled and returns at once.
					return;
				}
			}
		}.runTaskTimer(this, 0L, config.getInt("MagicPoints.Merlin.SecondsTillGivePoints") * 20));
		
		timers.add(new BukkitRunnable() {
			public void run() {
				if (playing) {
					// Mordred's copy of the same rule, read from his own config keys.
					if (mordreddead == false && mordred.getLevel() < config.getInt("MagicPoints.Mordred.Max")) {
						mordred.setLevel(mordred.getLevel() + config.getInt("MagicPoints.Mordred.PointsPerGive"));
					}
				} else {
					return;
				}
			}
		}.runTaskTimer(this, 0L, config.getInt("MagicPoints.Mordred.SecondsTillGivePoints") * 20));
		
		timers.add(new BukkitRunnable() {
			public void run() {
				if (playing) {
					// Unlike Merlin and Mordred, this effects the group as a whole, not just one person.
					for (Player p : sorcerers) {
						// Each sorcerer in the list is topped up separately against the sorcerer
						// Max.
						if (p.getLevel() < config.getInt("MagicPoints.Sorcerers.Max")) {
							p.setLevel(p.getLevel() + config.getInt("MagicPoints.Sorcerers.PointsPerGive"));
						}
					}
				} else {
					return;
				}
			}
		}.runTaskTimer(this, 0L, config.getInt("MagicPoints.Sorcerers.SecondsTillGivePoints") * 20));
	}
	
	public void handlePlayerLoss(Player p) {
	//Checks who died and edits various variables accordingly.
		if (p == king) {
			kingdead = true;
		}
		if (p == merlin) {
			merlindead = true;
		}
		if (p == mordred) {
			mordreddead = true;
		}
		// A player found in knights or sorcerers is appended to the matching dead list.
		for (Player p2 : knights) {
			if (p == p2) {
				deadknights.add(p);
			}
		}
		for (Player p2 : sorcerers) {
			if (p == p2) {
				deadsorcerers.add(p);
			}
		}
		// This branch runs on every death after the king's, not only his own, so the gaveExcalibur
		// and announced flags keep each outcome to one occurrence.
		if (kingdead == true) {
			if (merlindead == false) {
				//If there end is near, and Merlin is alive, give Merlin Excalibur.
				if (!gaveExcalibur) {
					merlin.sendRawMessage(ChatColor.YELLOW + "With " + kingname + ChatColor.YELLOW + " dead, only you can stop " + mordred.getDisplayName() + ChatColor.YELLOW + ".");
					merlin.sendRawMessage(ChatColor.YELLOW + "You must use " + ChatColor.GOLD + "Excalibur" + ChatColor.YELLOW + " to slay him!");
					// Excalibur is added to Merlin's inventory once; gaveExcalibur blocks a second
					// sword on later deaths.
					merlin.getInventory().addItem(getExcalibur());
					gaveExcalibur = true;
				}
			} else {
				// Reached when both the king and Merlin are dead; which message follows depends on
				// whether Mordred is still alive.
				if (announced == false) {
					//Give everyone a message about Knight's position.
					for (Player p2 : w.getPlayers()) {
						p2.sendRawMessage(kingname + ChatColor.RED + " and " + merlinname + ChatColor.RED + " have "  + ChatColor.DARK_RED + "died" + ChatColor.RED + "!");
					}
					if (mordreddead == false) {
						for (Player p2 : w.getPlayers()) {
							p2.sendRawMessage(ChatColor.RED + "All hope is " + ChatColor.DARK_RED + "lost" + ChatColor.RED + " for the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.RED + "!");
						}
					} else {
						for (Player p2 : w.getPlayers()) {
							p2.sendRawMessage(ChatColor.RED + "The only hope for the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.RED + " is to " + ChatColor.DARK_RED + "slay" + ChatColor.RED + " the remaining " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.RED + ".");
						}
					}
					announced = true;
				}
			}
		}
		
		//Check if Knights won or lost.
		if (kingdead == true && merlindead == true && knights.size() == deadknights.size() && end == false) {
			for (Player p2 : w.getPlayers()) {
				p2.sendRawMessage(kingname + ChatColor.RED + " and his " + ChatColor.AQUA + "knights" + ChatColor.RED + " have been " + ChatColor.DARK_RED + "slain" + ChatColor.RED + "!");
				p2.sendRawMessage(mordredname + ChatColor.YELLOW + " and his " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.YELLOW + " have " + ChatColor.GOLD + "won" + ChatColor.YELLOW + "!");
			}
			endGame();
		}
		
		//Check if Mordred's Sorcerers won or lost.
		if (mordreddead == true && sorcerers.size() == deadsorcerers.size() && end == false) {
			for (Player p2 : w.getPlayers()) {
				p2.sendRawMessage(mordredname + ChatColor.RED + " and his " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.RED + " have been " + ChatColor.DARK_RED + "slain" + ChatColor.RED + "!");
				p2.sendRawMessage(kingname + ChatColor.YELLOW + " and his " + ChatColor.AQUA + "knights" + ChatColor.YELLOW + " have " + ChatColor.GOLD + "won" + ChatColor.YELLOW + "!");
			}
			endGame();
		}
	}
		
	public void endGame() {
	//Resets game, returns every player to their starting position, and sends them a message thanking them for playing.
		end = true;
		for (Player p : w.getPlayers()) {
			p.sendRawMessage(ChatColor.GREEN + "Thanks for playing Merlin! Map resetting...");
		}
		new BukkitRunnable() {
		    public void run() {
		    	// playing is false from here, so the magic point tasks do nothing until they are
		    	// cancelled further down.
		    	playing = false;
		    	end = false;
		    	for (Player p : w.getPlayers()) {
		    		// Each player in the world is restored from the data clearStats saved, and
		    		// every soul is made visible to them again.
		    		returnStats(p);
		    		for (Player p2 : souls) {
		    			p.showPlayer(p2);
		    			// Passing true lets this zero-duration invisibility replace the long one
		    			// from makeSoul.
		    			p2.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 0, 1), true);
		    		}
		    	}
		    	
		    	File wfile = w.getWorldFolder();
		    	// The world is unloaded without saving before its folder is deleted, so its files
		    	// are no longer held by the server.
		    	Bukkit.unloadWorld(w, false);
		    	// The folder is emptied from the deepest file up, since only an empty folder can be deleted.
		    	try {
		    		Files.walk(wfile.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    	
		    	// All round state goes back to its initial values for the next round.
		    	chosenking = null;
		    	chosenmerlin = null;
		    	chosenmordred = null;
		    	kingdead = false;
		    	merlindead = false;
		    	mordreddead = false;
		    	soulfrenzy = false;
		    	announcedStart = false;
		    	gaveExcalibur = false;
		    	joined = new ArrayList<Player>();
		    	knights = new ArrayList<Player>();
		    	sorcerers = new ArrayList<Player>();
		    	souls = new ArrayList<Player>();
		    	deadknights = new ArrayList<Player>();
		    	deadsorcerers = new ArrayList<Player>();
		    	summonedmobs = new ArrayList<LivingEntity>();
		    	// Tasks are cancelled before the list is replaced, since dropping the list alone
		    	// would leave them scheduled.
		    	for (BukkitTask t : timers) {
		    		t.cancel();
		    	}
		    	timers = new ArrayList<BukkitTask>();
		    	lore = new ArrayList<String>();
		    	playerinvs = new HashMap<String, ItemStack[]>();
		    	playerarmor = new HashMap<String, ItemStack[]>();
		    	playerlocations = new HashMap<String, Location>();
		    	playing = false;
		    	end = false;
		    	announced = false;
		    	camelot = null;
		    	sorcerercamp = null;
		    	// A new scoreboard is made before the teams are registered, since the old one
		    	// already holds these team names; the team setup repeats onEnable's.
		    	scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
				kingTeam = scoreboard.registerNewTeam("King");
				merlinTeam = scoreboard.registerNewTeam("Merlin");
				mordredTeam = scoreboard.registerNewTeam("Mordred");
				knightTeam = scoreboard.registerNewTeam("Knights");
				sorcererTeam = scoreboard.registerNewTeam("Sorcerers");
				kingTeam.setPrefix("" + ChatColor.GREEN);
				kingTeam.setCanSeeFriendlyInvisibles(false);
				kingTeam.setAllowFriendlyFire(false);
				merlinTeam.setPrefix("" + ChatColor.BLUE);
				merlinTeam.setCanSeeFriendlyInvisibles(false);
				merlinTeam.setAllowFriendlyFire(false);
				mordredTeam.setPrefix("" + ChatColor.DARK_RED);
				mordredTeam.setCanSeeFriendlyInvisibles(false);
				mordredTeam.setAllowFriendlyFire(false);
				knightTeam.setPrefix("" + ChatColor.AQUA);
				knightTeam.setCanSeeFriendlyInvisibles(false);
				knightTeam.setAllowFriendlyFire(false);
				sorcererTeam.setPrefix("" + ChatColor.DARK_PURPLE);
				sorcererTeam.setCanSeeFriendlyInvisibles(false);
				sorcererTeam.setAllowFriendlyFire(false);
		    }
		}.runTaskLater(this, 200);
	}
}
