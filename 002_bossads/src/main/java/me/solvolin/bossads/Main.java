/*
 * Bukkit plugin that lets players pay, through the Vault economy or with inventory items, to put a
 * message on the boss health bar of every online player for a set number of seconds. On enable it
 * stores Vault's economy and permission providers in static fields, writes default config values
 * and starts metrics. The command handler reads price, time, cooldown and pay mode from the config
 * on every call. A successful ad shows the bar through messageBar and reports it through
 * broadcastAdToOp. Unless the player holds the cooldown override, it then puts them in the
 * cooldown list until a scheduled task removes them.
 */
package me.solvolin.bossads;

import java.io.IOException;
import java.util.ArrayList;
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	private static final Logger log = Logger.getLogger("Minecraft");
	/**
	 * Set by setupEconomy and setupPermissions during enable; onCommand uses econ and perms
	 * without null checks, which holds because a failed setup disables the plugin before any
	 * command runs.
	 */
	public static Economy econ = null;
	public static Permission perms = null;
	public static Chat chat = null;
	
	public void onDisable() {
		log.info(String.format("[%s] Disabled Version %s", getDescription().getName(), getDescription().getVersion()));
	}

	public void onEnable() {
		final PluginDescriptionFile pdfFile = this.getDescription();
		// Economy and permissions are required: without Vault or a registered provider of each the
		// plugin disables itself.
		if (!setupEconomy() || !setupPermissions()) {
            log.severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
		
		// Attempts to load the config.yml
		try{
			// copyDefaults(true) copies the bundled config.yml defaults into the live config, so
			// saveConfig writes any missing keys to disk.
			getConfig().options().copyDefaults(true);
				saveConfig();
				log.info("["+pdfFile.getName() +"] Loaded Configuration!");
		}
		// Failed load the config.yml
		catch (Exception e) { 
			log.info("["+pdfFile.getName() +"] Failed loading Configuration!");
				}
		
		try {
		    MetricsLite metrics = new MetricsLite(this);
		    metrics.start();
		} catch (IOException e) {
		    // Metrics could not be started; ignored.
		}
	}
	

	/**
	 * Returns true only when the Vault plugin is loaded and a non-null Economy provider is
	 * registered; on success econ holds that provider.
	 */
	private boolean setupEconomy()
    {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        
        if(econ == null){
        	return false;
        }
        return true;
    }

    /**
     * Does not check for Vault itself; onEnable calls it only after setupEconomy returned true,
     * because the || short-circuits.
     */
    private boolean setupPermissions()
    {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp == null) {
            return false;
        }
        perms = rsp.getProvider();
        if(perms != null){
        	return true;
        }
        else{
        	return false;
        }
    }
	
	/**
	 * Players still in their cooldown after an ad; each entry is added after an ad and removed by
	 * a delayed task, and the list lives only in memory, so a restart clears it.
	 */
	ArrayList<Player> cooldown = new ArrayList<Player>();
	
	
	/**
	 * Always returns true, so Bukkit never prints the usage text; refusals are reported by
	 * message, except that remove, version and reload stay silent without permission.
	 */
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {			
		if(!(sender instanceof Player)){
			log.info("You cannot use BossAds from the console!");
			return true;
		}
		final Player player = (Player) sender;

		if (command.getLabel().equals("bossads")) {
			if(args.length == 0){
				helpMessage(player);
			}
			else if(args[0].equalsIgnoreCase("advertise") || args[0].equalsIgnoreCase("ad")){
				if(perms.has(player, "bossads.advertise")){
					// The config cooldown is in seconds and the scheduler counts ticks at 20 per
					// second, so a cooldown of 300 gives 6000 ticks.
					final int cooldownTicks = getConfig().getInt("cooldown") * 20;
					int time = getConfig().getInt("time");
					String message = "";
					// Joins every argument after the subcommand, turning & colour codes into
					// section signs and adding a trailing space: ad &aHi all becomes §aHi all
					// followed by a space.
					for(int i = 1; i < args.length; i++){
						message = message + args[i].replace("&", "§") + " ";
					}
					final double price = getConfig().getDouble("price");
					
					// messageBar gives every online player the same bar, so a bar on the sender is
					// taken to mean an ad is already showing.
					if(!BarAPI.hasBar(player)){
						// With no text after ad the message stays empty and the command ends
						// without any reply.
						if(message != null && !message.equals("")){
							// The cooldown override skips both this check and the cooldown entry
							// after the ad.
							if(!cooldown.contains(player) || perms.has(player, "bossads.override.cooldown")){
								if(getConfig().getString("pay-by").equalsIgnoreCase("economy")){
									if(!perms.has(player, "bossads.override.economyprice")){
										// Vault withdraws by player name; only a successful
										// transaction shows the ad and starts the cooldown.
										EconomyResponse r = econ.withdrawPlayer(player.getName(), price);
								        if(r.transactionSuccess())
								        {
								        	messageBar(message, time);
								        	player.sendMessage(ChatColor.GREEN + "Your message was advertised for " + price + " money and it will stay on the bar for " + time + " seconds !");
								    		broadcastAdToOp(player, message);
								    		if(!perms.has(player, "bossads.override.cooldown")){
								    			cooldown.add(player);
								    			// A sync delayed task runs on the main server
								    			// thread, the same thread that handles commands, so
								    			// the list is only touched from one thread.
								    			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
								    				@Override
								    				public void run() {
								    					cooldown.remove(player);
								    				}
								    			}, cooldownTicks);
								    		}
								        } else {
								            player.sendMessage(ChatColor.RED + "You need " + price + " money to advertise !");
								        }
									}
									else{
										// Players with the economy override advertise for free but
										// still get the cooldown unless they also hold the
										// cooldown override.
										messageBar(message, time);
							        	player.sendMessage(ChatColor.GREEN + "Your message was advertised and it will stay on the bar for " + time + " seconds !");
							    		broadcastAdToOp(player, message);
										if(!perms.has(player, "bossads.override.cooldown")){
											cooldown.add(player);
											Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
												@Override
												public void run() {
													cooldown.remove(player);
												}
											}, cooldownTicks);
										}
									}
								}
								else if(getConfig().getString("pay-by").equalsIgnoreCase("items")){
									if(!perms.has(player, "bossads.override.itemprice")){
										// item-id is a numeric material id and item-price is how
										// many of that item one ad costs.
										Material m = Material.getMaterial(getConfig().getInt("item-id"));
										int iprice = getConfig().getInt("item-price");
										
										ItemStack i = new ItemStack(m, iprice);
										// containsAtLeast counts the amount across all stacks, so
										// with item-price 5, three items in one slot and two in
										// another pass; removeItem then takes 5 from wherever they
										// lie.
										if (player.getInventory().containsAtLeast(i, iprice)) {
								    		player.getInventory().removeItem(i);
								    		broadcastAdToOp(player, message);
								    		messageBar(message, time);
								    		player.sendMessage(ChatColor.GREEN + "Your message was advertised for " + iprice + " " + m.name().replace("_", " ") + " and it will stay on the bar for " + time + " seconds !");
											if(!perms.has(player, "bossads.override.cooldown")){
												cooldown.add(player);
												Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
													@Override
													public void run() {
														cooldown.remove(player);
													}
												}, cooldownTicks);
											}
								    	} else {
								    		player.sendMessage(ChatColor.RED + "You need " + iprice + " " + m.name().replace("_", " ") + " to advertise !");
								    	}
									}
									else{
										messageBar(message, time);
							        	player.sendMessage(ChatColor.GREEN + "Your message was advertised for and it will stay on the bar for " + time + " seconds !");
							        	broadcastAdToOp(player, message);
										if(!perms.has(player, "bossads.override.cooldown")){
											cooldown.add(player);
											Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
												@Override
												public void run() {
													cooldown.remove(player);
												}
											}, cooldownTicks);
										}
									}
								}
								else{
									// Any other pay-by value is replaced by economy and saved, and
									// this attempt is dropped, so the player must run the command
									// again.
									getConfig().set("pay-by", "economy");
									player.sendMessage(ChatColor.RED + "Please try again in some seconds !");
									saveConfig();
								}

							}
							else{
								// Integer division of seconds: a cooldown of 90 is shown as 1
								// minutes, and anything under 60 as 0.
								player.sendMessage(ChatColor.RED + "You advertised in the last " + getConfig().getInt("cooldown")/60 + " minutes. You must wait until you can advertise again.");
							}
						}
					}
					else{
						player.sendMessage(ChatColor.RED + "Someone had already avertised.");
					}
				}
				else{
					sender.sendMessage(ChatColor.RED + "You don't have the required permission !");
				}
			}
			else if(args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("rm")){
				if(perms.has(player, "bossads.remove")){
					// Clears the bar for every online player, whoever placed it, and sends no
					// confirmation.
					for(Player all : Bukkit.getServer().getOnlinePlayers()){
						BarAPI.removeBar(all);
					}
				}
			}
			else if(args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("v")){
				if(perms.has(player, "bossads.version"))
				{
					player.sendMessage(ChatColor.GOLD + this.getDescription().getName() + " v" + this.getDescription().getVersion());
					player.sendMessage(ChatColor.GOLD + "Author: " + this.getDescription().getAuthors());
				}
			}
			else if(args[0].equalsIgnoreCase("reload")){
				if(perms.has(player, "bossads.reload")){
					// Rereads config.yml from disk; since values are read on each command, new
					// prices and times apply at once, but a cooldown already scheduled keeps its
					// old length.
					reloadConfig();
					player.sendMessage(ChatColor.GREEN + "BossAds config reloaded succesfully.");
				}
			}
			else{
				helpMessage(player);
			}
		}
		
		return true;
	}
	
	void helpMessage(Player p){
		p.sendMessage(ChatColor.GREEN + "/bossads" + ChatColor.AQUA + " ad " + ChatColor.WHITE + "-" + ChatColor.GOLD + " Advertise a message on the boss health bar.");
		p.sendMessage(ChatColor.GREEN + "/bossads" + ChatColor.AQUA + " rm " + ChatColor.WHITE + "-" + ChatColor.GOLD + " Remove the boss bar.");
		p.sendMessage(ChatColor.GREEN + "/bossads" + ChatColor.AQUA + " v " + ChatColor.WHITE + "-" + ChatColor.GOLD + " Shows the version and the author of the plugin.");
		p.sendMessage(ChatColor.GREEN + "/bossads" + ChatColor.AQUA + " reload " + ChatColor.WHITE + "-" + ChatColor.GOLD + " Reloads the config of the plugin.");
	}
	
	/**
	 * Only operators get the notice, and it leaves out the ad text; the text goes to the server
	 * log with the player's name.
	 */
	void broadcastAdToOp(Player player, String message){
		for(Player p : Bukkit.getOnlinePlayers()){
    		if(p.isOp()){
    			p.sendMessage(ChatColor.BLUE + player.getName() + " advertised on the boss health bar !");
    		}
    	}
		log.info(String.format("%s advertised with BossAds : %s", player.getName(), message));
	}
	
	/**
	 * time is passed to BarAPI as the number of seconds the bar stays; only players online at this
	 * moment get the bar, not those who join later.
	 */
	void messageBar(String message, int time){
		
		for(Player p : Bukkit.getServer().getOnlinePlayers()){
			BarAPI.setMessage(p, message, time);
		}
	}
	
}
