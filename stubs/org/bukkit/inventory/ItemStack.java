// Stand-in for Bukkit's ItemStack: a type, an amount and a meta that is copied in and out.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemStack {
	private final Material type;
	private final int amount;
	private ItemMeta meta;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount);
		meta = stack.meta;
	}

	public ItemMeta getItemMeta() {
		if (meta != null) {
			return meta.clone();
		}
		// Never null, even for AIR, where Bukkit gives null.
		return type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
	}

	/**
	 * Null throws here, while Bukkit's clears the meta.
	 */
	public void setItemMeta(ItemMeta meta) {
		this.meta = meta.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemStack)) {
			return false;
		}
		ItemStack other = (ItemStack) o;
		return type == other.type && amount == other.amount && getItemMeta().equals(other.getItemMeta());
	}

	@Override
	public String toString() {
		ItemMeta m = getItemMeta();
		String colour = m instanceof LeatherArmorMeta && ((LeatherArmorMeta) m).getColor() != null ? " " + ((LeatherArmorMeta) m).getColor() : "";
		return (m.getDisplayName() != null ? m.getDisplayName() : type.name()) + " x" + amount + colour;
	}
}
