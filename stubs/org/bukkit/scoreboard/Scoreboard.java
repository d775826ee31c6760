// Stand-in for Bukkit's Scoreboard: its teams by name.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Holds only teams, with no objectives or scores, unlike Bukkit's scoreboard.
 */
public class Scoreboard {
	private final Map<String, Team> teams = new LinkedHashMap<String, Team>();

	public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) {
			throw new IllegalArgumentException("Team " + name + " already exists");
		}
		Team team = new Team(name);
		teams.put(name, team);
		return team;
	}

	public Team getPlayerTeam(Player player) {
		for (Team team : teams.values()) {
			if (team.players.contains(player)) {
				return team;
			}
		}
		return null;
	}
}
