// Stand-in for Bukkit's FireworkMeta: the effects and power of a firework.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.FireworkEffect;

/**
 * Not an ItemMeta here, unlike Bukkit, where it extends ItemMeta.
 */
public class FireworkMeta {
	private final List<FireworkEffect> effects = new ArrayList<FireworkEffect>();
	private int power;

	public FireworkMeta() {
	}

	public FireworkMeta(FireworkMeta meta) {
		effects.addAll(meta.effects);
		power = meta.power;
	}

	public void addEffects(FireworkEffect... added) {
		effects.addAll(Arrays.asList(added));
	}

	public void setPower(int power) {
		this.power = power;
	}

	@Override
	public String toString() {
		return "power " + power + " effects " + effects;
	}
}
