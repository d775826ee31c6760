// Stand-in for Bukkit's EntityType: the mobs the plug-in summons.
package org.bukkit.entity;

public enum EntityType {
	ZOMBIE, SKELETON
}
