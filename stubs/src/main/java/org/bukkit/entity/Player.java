package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for Bukkit's Player: an online player of the stand-in server; what it receives is printed. */
public class Player implements CommandSender {
	private final String name;
	private final boolean op;
	private final PlayerInventory inventory;

	public Player(String name, boolean op) {
		this.name = name;
		this.op = op;
		this.inventory = new PlayerInventory(name);
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[to " + name + "] " + message);
	}
}
