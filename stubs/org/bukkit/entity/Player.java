// Stand-in for Bukkit's Player: what the plug-in sets on a player, and what it is told, printed as [name] text.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A class built from a name here, while in Bukkit Player is an interface that the server
 * implements.
 */
public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private String displayName;
	private int level;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean canPickupItems = true;
	private boolean allowFlight;
	private Scoreboard scoreboard;
	private Location compassTarget;
	private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<PotionEffectType, PotionEffect>(PotionEffectType.class);
	private final Set<Player> hidden = new LinkedHashSet<Player>();
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name) {
		this.name = name;
		displayName = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public void setCanPickupItems(boolean pickup) {
		canPickupItems = pickup;
	}

	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
	}

	public void setScoreboard(Scoreboard board) {
		scoreboard = board;
	}

	public void setCompassTarget(Location target) {
		compassTarget = target;
	}

	public void addPotionEffect(PotionEffect effect) {
		addPotionEffect(effect, false);
	}

	public void addPotionEffect(PotionEffect effect, boolean force) {
		if (!force && effects.containsKey(effect.getType())) {
			return;
		}
		if (effect.getDuration() > 0) {
			effects.put(effect.getType(), effect);
		} else {
			effects.remove(effect.getType());
		}
	}

	public void hidePlayer(Player player) {
		if (player != this) {
			hidden.add(player);
		}
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	/**
	 * Prints to the server's output with the name in brackets instead of sending the text to the
	 * player's client.
	 */
	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	public void sendRawMessage(String message) {
		sendMessage(message);
	}

	public String look() {
		return name + " in " + getLocation() + " as " + displayName + " health " + getHealth() + " level " + level + " " + gameMode
				+ " flight " + allowFlight + " pickup " + canPickupItems + " team " + (scoreboard == null ? null : scoreboard.getPlayerTeam(this))
				+ " compass " + compassTarget + " effects " + effects.keySet() + " cannot see " + hidden + inventory;
	}

	@Override
	public String toString() {
		return name;
	}
}
