// Stand-in for Bukkit's Firework: an entity with a firework meta, handed out and taken as copies.
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
	private FireworkMeta meta = new FireworkMeta();

	public FireworkMeta getFireworkMeta() {
		return new FireworkMeta(meta);
	}

	public void setFireworkMeta(FireworkMeta meta) {
		this.meta = new FireworkMeta(meta);
	}

	@Override
	public String toString() {
		return super.toString() + " " + meta;
	}
}
