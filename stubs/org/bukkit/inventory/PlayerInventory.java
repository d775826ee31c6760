// Stand-in for Bukkit's PlayerInventory: 36 slots, 4 armour slots and the held slot.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
	public int heldSlot;
	private ItemStack[] contents = new ItemStack[36];
	private ItemStack[] armor = new ItemStack[4];

	/**
	 * Puts each stack in the first empty slot, dropping it when full, while Bukkit merges stacks
	 * and returns leftovers.
	 */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int slot = Arrays.asList(contents).indexOf(null);
			if (slot >= 0) {
				contents[slot] = item;
			}
		}
	}

	/**
	 * Clears one equal slot per stack, while Bukkit removes by amount.
	 */
	public void removeItem(ItemStack... items) {
		for (ItemStack item : items) {
			int slot = Arrays.asList(contents).indexOf(item);
			if (slot >= 0) {
				contents[slot] = null;
			}
		}
	}

	public void clear() {
		Arrays.fill(contents, null);
	}

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public void setContents(ItemStack[] items) {
		contents = Arrays.copyOf(items, 36);
	}

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	public void setArmorContents(ItemStack[] items) {
		armor = items == null ? new ItemStack[4] : Arrays.copyOf(items, 4);
	}

	public void setBoots(ItemStack item) {
		armor[0] = item;
	}

	public void setLeggings(ItemStack item) {
		armor[1] = item;
	}

	public void setChestplate(ItemStack item) {
		armor[2] = item;
	}

	public void setHelmet(ItemStack item) {
		armor[3] = item;
	}

	public ItemStack getItemInHand() {
		return contents[heldSlot] != null ? contents[heldSlot] : new ItemStack(Material.AIR, 0);
	}

	public void dropItemInHand() {
		contents[heldSlot] = null;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(" slot " + heldSlot);
		for (int i = 0; i < contents.length; i++) {
			if (contents[i] != null) {
				s.append("\n  ").append(i).append(": ").append(contents[i]);
			}
		}
		return s.append("\n  armour ").append(Arrays.toString(armor)).toString();
	}
}
