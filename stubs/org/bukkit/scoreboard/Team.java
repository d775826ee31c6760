// Stand-in for Bukkit's Team: a name, a prefix, two flags and its players.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class Team {
	final Set<Player> players = new LinkedHashSet<Player>();
	private final String name;
	private String prefix;
	private boolean canSeeFriendlyInvisibles;
	private boolean allowFriendlyFire;

	Team(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setCanSeeFriendlyInvisibles(boolean canSee) {
		canSeeFriendlyInvisibles = canSee;
	}

	public void setAllowFriendlyFire(boolean allow) {
		allowFriendlyFire = allow;
	}

	/**
	 * Keeps the player in any earlier team, while Bukkit moves them.
	 */
	public void addPlayer(Player player) {
		players.add(player);
	}
}
