/*
 * A Bukkit plugin that lets players put a message on every online player's boss bar for a
 * configured number of seconds, paid for with Vault economy money or with inventory items, or free
 * for holders of override permissions. onEnable hooks Vault's economy and permission services,
 * writes the default config, starts metrics, loads lang.yml through loadLang (which feeds
 * Lang.setFile) and restores per-player cooldowns from cooldowns.bin. onDisable writes that file
 * back. onCommand sends each /bossads subcommand to its branch. The advertise branch checks, in
 * order: permission, an existing bar, an empty message, the cooldown, and then the pay-by mode.
 */
package me.solvolin.bossads;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.logging.Logger;

import me.confuser.barapi.BarAPI;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	/**
	 * Set by loadLang together with LANG_FILE; getLang and getLangFile return them.
	 */
	public static YamlConfiguration LANG;
	public static File LANG_FILE;
	private final static Logger log = Logger.getLogger("Minecraft");
	/**
	 * Filled by setupEconomy and setupPermissions during onEnable. onCommand and helpMessage call
	 * perms.has without a null check, so they rely on onEnable having got past the Vault check.
	 */
	public static Economy econ = null;
	public static Permission perms = null;
	public static Chat chat = null;

	/**
	 * Maps a player name to the epoch milliseconds of that player's last advertisement. onEnable
	 * replaces it with the saved map when cooldowns.bin exists.
	 */
	HashMap<String, Long> cooldowns = new HashMap<String, Long>();

	@Override
	public void onDisable() {
		log.info(String.format("[%s] Disabled Version %s", getDescription()
				.getName(), getDescription().getVersion()));
		// Persists cooldowns so they survive restarts; onEnable reads the same path back.
		save(cooldowns, this.getDataFolder() + File.separator + "cooldowns.bin");
	}

	@Override
	public void onEnable() {

		PluginDescriptionFile pdfFile = this.getDescription();

		// load dependencies and permission
		if (!setupEconomy() || !setupPermissions()) {
			log.severe(String
					.format("[%s] - Disabled due to no Vault dependency found!",
							getDescription().getName()));
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		// Load config
		try {
			// copyDefaults merges the keys bundled in the plugin's config into the loaded config,
			// and saveConfig writes the merged result to disk.
			getConfig().options().copyDefaults(true);
			saveConfig();
			log.info("[" + pdfFile.getName() + "]" + " Loaded Configuration!");
		} catch (Exception e) {
			log.info("[" + pdfFile.getName() + "]"
					+ " Failed loading Configuration!");
		}

		// load metrics
		try {
			// A metrics IOException is swallowed, so a metrics failure never stops the plugin from
			// enabling.
			MetricsLite metrics = new MetricsLite(this);
			metrics.start();
		} catch (IOException e) {

		}

		// Language loading must come before any command, since every player message goes through
		// Lang.toString.
		loadLang();

		String path = this.getDataFolder() + File.separator + "cooldowns.bin";
		File file = new File(path);

		// Without a saved file, cooldowns stays the empty map it was created with.
		if (file.exists()) {

			cooldowns = load(path);

		}

	}

	/**
	 * Writes the whole map with Java serialization; any exception is only printed, so a failed
	 * save leaves the previous file or a partial one.
	 */
	public void save(HashMap<String, Long> map, String path) {

		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(path));

			oos.writeObject(map);
			oos.flush();
			oos.close();

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Loads a HashMap from a file.
	 * 
	 * @param path
	 *            The location of the HashMap
	 * @return The loaded HashMap, or an empty one if it could not be read
	 */
	public HashMap<String, Long> load(String path) {

		// try-with-resources closes both streams. A missing, corrupt or incompatible file ends in
		// the catch and yields an empty map.
		try (FileInputStream in = new FileInputStream(path);
				ObjectInputStream ois = new ObjectInputStream(in)) {

			return (HashMap<String, Long>) ois.readObject();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return new HashMap<String, Long>();
	}

	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer()
				.getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	/**
	 * Does not check for the Vault plugin itself; onEnable calls it only after setupEconomy has
	 * passed that check.
	 */
	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> rsp = getServer()
				.getServicesManager().getRegistration(Permission.class);
		if (rsp == null) {
			return false;
		}
		perms = rsp.getProvider();
		return perms != null;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) {
		if (command.getLabel().equals("bossads")) {
			// Only players get past this point, so the later casts and per-player checks are
			// valid.
			if (!(sender instanceof Player)) {
				sender.sendMessage(Lang.TITLE.toString()
						+ Lang.PLAYER_ONLY.toString());
				return true;
			}
			Player player = (Player) sender;

			if (args.length == 0) {
				helpMessage(player);
			} else {
				if (args[0].equalsIgnoreCase("advertise") || args[0].equalsIgnoreCase("ad")) {
					if (perms.has(player, "bossads.advertise")) {
						int time = getConfig().getInt("time");
						String message = "";
						// Joins every argument after the subcommand, each followed by a space, and
						// swaps & so color codes work on the bar. For example, "/bossads ad &aHi
						// all" gives the colored "Hi all " with a trailing space.
						for (int i = 1; i < args.length; i++) {
							message += args[i].replace("&", "\u00a7")
									+ " ";
						}

						double price = getConfig().getDouble("price");
						// An ad is shown to all online players, so a bar on the sender means an ad
						// is still running and a second one is refused.
						if (BarAPI.hasBar(player)) {
							player.sendMessage(Lang.TITLE.toString()
									+ Lang.ALREADY_ADVERTISED.toString());
							return true;
						} else if (message != null && !message.equals("")) {

							// Players with the cooldown override skip this block. With cooldown
							// 300, %m becomes 5 and %h becomes 0, because both use integer
							// division.
							if (hasCooldown(player)
									&& !perms.has(player,
											"bossads.override.cooldown")) {

								player.sendMessage(Lang.TITLE.toString()
										+ Lang.COOLDOWN.toString()
												.replace(
														"%s",
														getConfig().getInt(
																"cooldown")
																+ "")
												.replace(
														"%m",
														getConfig()
																.getInt("cooldown") / 60
																+ "")
												.replace(
														"%h",
														getConfig()
																.getInt("cooldown") / 3600
																+ ""));
								
								return true;
							}

							// pay-by picks the branch: "economy", "items", or anything else, which
							// resets the setting.
							if (getConfig().getString("pay-by")
									.equalsIgnoreCase("economy")) {


								if (!perms.has(player,
										"bossads.override.economyprice")) {
									// The bar, the confirmation, the op notice and the cooldown
									// only happen when the withdrawal succeeds. For time 90, the
									// message gets %s=90, %m=1 and %h=0.
									EconomyResponse r = econ.withdrawPlayer(
											player.getName(), price);
									if (r.transactionSuccess()) {

										messageBar(message, time);

										player.sendMessage(Lang.TITLE
												.toString()
												+ Lang.ECON_ADVERTISED
														.toString()
														.replace("%s",
																time + "")
														.replace("%m",
																time / 60 + "")
														.replace("%h",
																time / 3600
																		+ "")
														.replace(
																"%price",
																price
																		+ ""));
										broadcastAdToOp(player, message);

										if (!perms.has(player,
												"bossads.override.cooldown")) {
											activateCooldown(player);
										}
									} else {
										player.sendMessage(Lang.TITLE
												.toString()
												+ Lang.NO_MONEY.toString()
														.replace("%price",
																price + ""));
									}
								} else {
									// The economy-price override shows the ad for free, with the
									// same confirmation and cooldown handling as a paid ad.
									messageBar(message, time);

									player.sendMessage(Lang.TITLE.toString()
											+ Lang.ADVERTISED.toString()
													.replace("%s", time + "")
													.replace("%m",
															time / 60 + "")
													.replace("%h",
															time / 3600 + ""));
									broadcastAdToOp(player, message);
									if (!perms.has(player,
											"bossads.override.cooldown")) {
										activateCooldown(player);
									}
								}
							} else if (getConfig().getString("pay-by")
									.equalsIgnoreCase("items")) {
								if (!perms.has(player,
										"bossads.override.itemprice")) {
									// The item is looked up by the numeric "item-id" config value,
									// and the amount comes from "item-price".
									Material m = Material
											.getMaterial(getConfig().getInt(
													"item-id"));
									int iprice = getConfig().getInt(
											"item-price");
									ItemStack i = new ItemStack(m, iprice);
									// Requires at least iprice items of that material in total,
									// across any number of stacks. removeItem then takes that
									// amount.
									if (player.getInventory().containsAtLeast(
											i, iprice)) {
										player.getInventory().removeItem(i);

										broadcastAdToOp(player, message);
										messageBar(message, time);

										// %i shows the material name with underscores turned into
										// spaces, so DIAMOND_BLOCK reads "DIAMOND BLOCK". NO_ITEMS
										// below uses the raw name.
										player.sendMessage(Lang.TITLE
												.toString()
												+ Lang.ITEM_ADVERTISED
														.toString()
														.replace("%s",
																time + "")
														.replace("%m",
																time / 60 + "")
														.replace("%h",
																time / 3600
																		+ "")
														.replace(
																"%price",
																iprice
																		+ "")
														.replace(
																"%i",
																m.name()
																		.replace(
																				"_",
																				" ")));

										if (!perms.has(player,
												"bossads.override.cooldown")) {
											activateCooldown(player);
										}

									} else {
										player.sendMessage(Lang.TITLE
												.toString()
												+ Lang.NO_ITEMS.toString()
														.replace(
																"%price",
																iprice + "")
														.replace("%i",
																m.name()));
									}
								} else {
									messageBar(message, time);

									player.sendMessage(Lang.TITLE.toString()
											+ Lang.ADVERTISED.toString()
													.replace("%s", time + "")
													.replace("%m",
															time / 60 + "")
													.replace("%h",
															time / 3600 + ""));
									broadcastAdToOp(player, message);
									if (!perms.has(player,
											"bossads.override.cooldown")) {
										activateCooldown(player);
									}
								}

							} else {
								// For an unrecognised pay-by value, nothing is charged or shown.
								// The setting is reset to economy and saved, so the player's next
								// attempt goes through the economy branch.
								getConfig().set("pay-by", "economy");
								player.sendMessage(Lang.TITLE.toString()
										+ Lang.TRY_AGAIN.toString());

								saveConfig();
							}
						}
					} else {
						sender.sendMessage(Lang.TITLE.toString() + Lang.NO_PERMS.toString());
					}
					return true;
				} else if(args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("rm")) {
					if (perms.has(player, "bossads.remove")) {
					// Removes the bar from every online player, which ends the current ad for
					// everyone.
					for (Player all : Bukkit.getServer().getOnlinePlayers())
						BarAPI.removeBar(all);
					}else{
						player.sendMessage(Lang.TITLE.toString() + Lang.NO_PERMS.toString());
					}
					return true;
				} else if(args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("v")) {
					// Without the permission, version and reload reply nothing and fall through to
					// the final return true.
					if (perms.has(player, "bossads.version")){
					player.sendMessage(ChatColor.GOLD + this.getDescription().getName() + " v" + this.getDescription().getVersion());
					player.sendMessage(ChatColor.GOLD + "Author: " + this.getDescription().getAuthors());
					}
				} else if(args[0].equalsIgnoreCase("reload")) {
					if (perms.has(player, "bossads.reload")){
						// The config is reloaded before loadLang runs, and loadLang re-reads
						// lang.yml from disk, so edits to both files take effect.
						this.reloadConfig();
						this.loadLang();
						
						player.sendMessage(Lang.TITLE.toString() + Lang.CONFIG_RELOADED.toString());
					}
				} else {
					helpMessage(player);
				}
			}
		}
		return true;
	}

	/**
	 * The ad and version lines are always listed; the remove and reload lines appear only for
	 * holders of those permissions.
	 */
	void helpMessage(Player p) {
		p.sendMessage(ChatColor.GREEN + "/bossads" + ChatColor.AQUA + " ad "
				+ ChatColor.RESET + "-" + Lang.HELP_ADVERTISE.toString());
		if (perms.has(p, "bossads.remove")){
		p.sendMessage(ChatColor.GREEN + "/bossads" + ChatColor.AQUA + " rm "
				+ ChatColor.WHITE + "-" + Lang.HELP_REMOVE.toString());
		}
		
		p.sendMessage(ChatColor.GREEN + "/bossads" + ChatColor.AQUA + " v "
				+ ChatColor.WHITE + "-" + Lang.HELP_VERSION.toString());
		
		if (perms.has(p, "bossads.reload")){
		p.sendMessage(ChatColor.GREEN + "/bossads" + ChatColor.AQUA + " reload "
				+ ChatColor.WHITE + "-" + Lang.HELP_RELOAD.toString());
		}
	}

	void broadcastAdToOp(Player player, String message) {
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Every online operator gets OP_MESSAGE, with %p replaced by the advertiser's display
			// name.
			if (p.isOp())
				p.sendMessage(Lang.TITLE.toString()
						+ Lang.OP_MESSAGE.toString().replace("%p",
								player.getDisplayName()));

		}
	}

	/**
	 * Applies to the players online at the moment of the call, each for time seconds.
	 */
	void messageBar(String message, int time) {
		for (Player all : Bukkit.getServer().getOnlinePlayers()) {
			BarAPI.setMessage(all, message, time);
		}
	}

	public boolean hasCooldown(Player player) {

		if (cooldowns.containsKey(player.getName())) {
			// The cooldown has expired once the stored time is older than now minus cooldown*1000.
			// With cooldown 300 and an ad 200000 ms ago, the stored time is not older than now
			// minus 300000, so the player is still cooling down.
			if (cooldowns.get(player.getName()) < System.currentTimeMillis()
					- getConfig().getInt("cooldown") * 1000) {
				return false;
			}
			return true;
		}
		return false;
	}

	public void activateCooldown(Player player) {
		// Overwrites any earlier entry, so only the latest ad counts.
		cooldowns.put(player.getName(), System.currentTimeMillis());

	}

	public void loadLang() {
		File lang = new File(getDataFolder(), "lang.yml");
		// On first run, the bundled lang.yml is copied out and used directly, and the method
		// returns before the key-filling pass below.
		if (!lang.exists()) {
			try {
				getDataFolder().mkdir();
				lang.createNewFile();
				InputStream defConfigStream = this.getResource("lang.yml");
				if (defConfigStream != null) {
					YamlConfiguration defConfig = YamlConfiguration
							.loadConfiguration(defConfigStream);
					defConfig.save(lang);
					Lang.setFile(defConfig);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace(); // So they notice
				log.severe("[BossAds] Couldn't create language file.");
				log.severe("[BossAds] This is a fatal error. Now disabling");
				this.setEnabled(false); // Without it loaded, we can't send them
										// messages
			}
		}
		YamlConfiguration conf = YamlConfiguration.loadConfiguration(lang);
		// Adds any enum key missing from an existing file, using its default, so new messages
		// appear in older lang files.
		for (Lang item : Lang.values()) {
			if (conf.getString(item.getPath()) == null) {
				conf.set(item.getPath(), item.getDefault());
			}
		}
		// LANG_FILE must be set before the save below, because getLangFile supplies the save
		// target.
		Lang.setFile(conf);
		LANG = conf;
		LANG_FILE = lang;
		try {
			conf.save(getLangFile());
		} catch (IOException e) {
			log.severe("BossAds: Failed to save lang.yml.");
			log.severe("BossAds: Report this stack trace to ExampleDev.");
			e.printStackTrace();
		}
	}

	public YamlConfiguration getLang() {
		return LANG;
	}

	public File getLangFile() {
		return LANG_FILE;
	}
}
