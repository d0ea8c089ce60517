package net.milkbowl.vault.permission;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

/** Stand-in for Vault's Permission (a permissions plug-in behind Vault): each player's nodes; an op holds every node. */
public class Permission {
	private final Map<String, Set<String>> nodes;

	public Permission(Map<String, Set<String>> nodes) {
		this.nodes = nodes;
	}

	public boolean has(Player player, String node) {
		return player.isOp() || nodes.containsKey(player.getName()) && nodes.get(player.getName()).contains(node);
	}
}
