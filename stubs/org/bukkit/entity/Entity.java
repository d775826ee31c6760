// Stand-in for Bukkit's Entity: an id, a type and a place in a world.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	public final int id = ++Bukkit.getServer().entityIds;
	public String type = getClass().getSimpleName();
	private World world;
	private Location location;

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return location.clone();
	}

	/**
	 * Returns nothing and always succeeds, unlike Bukkit, whose teleport returns a boolean.
	 */
	public void teleport(Location to) {
		remove();
		world = to.getWorld();
		location = to.clone();
		world.entities.add(this);
	}

	public void remove() {
		if (world != null) {
			world.entities.remove(this);
		}
		world = null;
	}

	@Override
	public String toString() {
		return "#" + id + " " + type + " at " + location;
	}
}
