// Stand-in for Bukkit's LivingEntity: health, equipment, last damage, projectiles and a target block.
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;

public class LivingEntity extends Entity {
	private int health = 20;
	private EntityDamageEvent lastDamageCause;
	private final EntityEquipment equipment = new EntityEquipment();

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public EntityDamageEvent getLastDamageCause() {
		return lastDamageCause;
	}

	public void setLastDamageCause(EntityDamageEvent event) {
		lastDamageCause = event;
	}

	public EntityEquipment getEquipment() {
		return equipment;
	}

	public <T extends Entity> T launchProjectile(Class<T> projectile) {
		return getWorld().spawn(getLocation(), projectile);
	}

	/**
	 * Ignores both arguments and gives the entity's own spot, unlike Bukkit, which traces its line
	 * of sight.
	 */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		return new Block(getLocation());
	}

	@Override
	public String toString() {
		return super.toString() + " health " + health + " " + equipment;
	}
}
