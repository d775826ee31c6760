// Stand-in for Bukkit's EntityEquipment: a mob's armour and the item in its hand.
package org.bukkit.inventory;

public class EntityEquipment {
	private ItemStack helmet, chestplate, leggings, boots, itemInHand;

	public void setHelmet(ItemStack item) {
		helmet = item;
	}

	public void setChestplate(ItemStack item) {
		chestplate = item;
	}

	public void setLeggings(ItemStack item) {
		leggings = item;
	}

	public void setBoots(ItemStack item) {
		boots = item;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	@Override
	public String toString() {
		return "armour [" + helmet + ", " + chestplate + ", " + leggings + ", " + boots + "] hand " + itemInHand;
	}
}
