// Stand-in for Bukkit's WitherSkull projectile.
package org.bukkit.entity;

public class WitherSkull extends Entity {
}
