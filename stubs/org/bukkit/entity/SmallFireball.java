// Stand-in for Bukkit's SmallFireball projectile.
package org.bukkit.entity;

public class SmallFireball extends Entity {
}
