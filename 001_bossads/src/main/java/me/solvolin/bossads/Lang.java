/*
 * Gives each chat message a key in the language YAML and a built-in default text, and turns it
 * into colored text on demand. setFile stores one YamlConfiguration shared by all constants, and
 * every toString reads its key from it, falling back to the default when the key is absent, then
 * turns & codes into colors. toString dereferences that shared configuration, so setFile must run
 * before any message is built. Callers fill in placeholders such as %s, %m, %price, %i and %p
 * themselves.
 */
package me.solvolin.bossads;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public enum Lang {
	/**
	 * TITLE is the prefix that callers put in front of most other messages, so its text is kept
	 * short.
	 */
	TITLE("title", "&9[&a&lBoss&b&lAds&9]&r "), COOLDOWN("must-wait",
			"&c%m minutes must pass after your last advertisement."), 
			ECON_ADVERTISED("advertised-with-money", "&aYour message was advertised for %price money and it will stay on the bar for %s seconds !"), 
			ITEM_ADVERTISED("advertised-with-items", "&aYour message was advertised for %price %i and it will stay on the bar for %s seconds !"), 
			ADVERTISED("advertised-for-free", "&aYour message was advertised and it will stay on the bar for %s seconds !"), 
			PLAYER_ONLY("player-only", "Sorry but you can use that from console !"), 
			NO_PERMS("no-permissions", "&cYou don't have the required permission !"), 
			NO_MONEY("no-money", "&cYou need %price money to advertise !"), 
			NO_ITEMS("no-items", "&cYou need %price %i to advertise !"), 
			TRY_AGAIN("try-again", "&cPlease try again in some seconds."), 
			ALREADY_ADVERTISED("already-advertised", "&cSomeone had already avertised."), 
			CONFIG_RELOADED("config-reloaded", "&aThe config was reloaded succesfully."), 
			HELP_ADVERTISE("advertise-command-description", " &6Advertise a message on the boss health bar."), 
			HELP_REMOVE("remove-command-description", " &6Remove the boss bar."), 
			HELP_VERSION("version-command-description", " &6Shows the version and the author of the plugin."), 
			HELP_RELOAD("reload-command-description", " &6Reloads the config and the language of the plugin."),
			OP_MESSAGE("op-message", "&9%p &9advertised on the boss health bar !");

	private String path;
	private String def;
	/**
	 * Static, so one setFile call serves every constant; null until setFile runs.
	 */
	private static YamlConfiguration LANG;

	Lang(String path, String def) {
		this.path = path;
		this.def = def;
	}

	public static void setFile(YamlConfiguration config) {
		LANG = config;
	}

	@Override
	public String toString() {
		// Only TITLE gets an extra trailing space, so the prefix stays apart from the message
		// joined after it.
		if (this == TITLE) {
			return ChatColor.translateAlternateColorCodes('&',
					LANG.getString(path, def)) + " ";
		}
		return ChatColor.translateAlternateColorCodes('&',
				LANG.getString(path, def));
	}

	public String getDefault() {
		return def;
	}

	public String getPath() {
		return path;
	}
}
