package net.milkbowl.vault.economy;

import java.util.Map;

import org.bukkit.Bukkit;

/**
 * Stand-in for Vault's Economy (an economy plug-in behind Vault): each player's balance; a
 * withdrawal over the balance fails and takes nothing. What is taken is printed.
 */
public class Economy {
	private final Map<String, Double> balances;

	public Economy(Map<String, Double> balances) {
		this.balances = balances;
	}

	public EconomyResponse withdrawPlayer(String name, double amount) {
		Double balance = balances.get(name);
		if (balance == null || balance < amount) {
			return new EconomyResponse(false);
		}
		balances.put(name, balance - amount);
		Bukkit.getServer().print("[economy] " + name + " pays " + amount + ", " + (balance - amount) + " left");
		return new EconomyResponse(true);
	}
}
