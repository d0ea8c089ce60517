package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;

/** Stand-in for Bukkit's PlayerInventory: how many of each material a player holds; what is taken is printed. */
public class PlayerInventory {
	private final String owner;
	private final Map<Material, Integer> amounts = new EnumMap<Material, Integer>(Material.class);

	public PlayerInventory(String owner) {
		this.owner = owner;
	}

	private int amountOf(Material type) {
		Integer amount = amounts.get(type);
		return amount == null ? 0 : amount;
	}

	public void addItem(ItemStack item) {
		amounts.put(item.type, amountOf(item.type) + item.amount);
	}

	public boolean containsAtLeast(ItemStack item, int amount) {
		return amountOf(item.type) >= amount;
	}

	/** Takes the stack's amount, or all there is when that is less. */
	public void removeItem(ItemStack item) {
		int had = amountOf(item.type);
		int left = Math.max(0, had - item.amount);
		amounts.put(item.type, left);
		Bukkit.getServer().print("[inventory] " + owner + " gives " + (had - left) + " " + item.type + ", " + left + " left");
	}
}
