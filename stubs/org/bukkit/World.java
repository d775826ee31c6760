// Stand-in for Bukkit's World: a name, a folder, a difficulty and the entities in it.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class World {
	public final List<Entity> entities = new ArrayList<Entity>();
	private final String name;
	private final File folder;
	private Difficulty difficulty = Difficulty.NORMAL;

	public World(String name, File folder) {
		this.name = name;
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public File getWorldFolder() {
		return folder;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<Player>();
		for (Entity e : entities) {
			if (e instanceof Player) {
				players.add((Player) e);
			}
		}
		return players;
	}

	public <T extends Entity> T spawn(Location location, Class<T> type) {
		try {
			T entity = type.getConstructor().newInstance();
			entity.teleport(location);
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Gives a plain LivingEntity tagged with the type name, unlike Bukkit, which returns an entity
	 * of the matching subtype such as Zombie.
	 */
	public Entity spawnEntity(Location location, EntityType type) {
		LivingEntity mob = spawn(location, LivingEntity.class);
		mob.type = type.name();
		return mob;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("world " + name + " " + difficulty + " players " + getPlayers());
		for (Entity e : entities) {
			if (!(e instanceof Player)) {
				s.append("\n  ").append(e);
			}
		}
		return s.toString();
	}
}
