package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server (the Minecraft host, which is not rebuilt here). It loads a plug-in
 * jar as a server does, with Vault present and its Economy and Permission over the players of a
 * players file, and runs typed lines ("NAME /command ...", "/command ..." from the console, "stop")
 * and the scheduled tasks on one thread. It prints what players receive, the log and bar changes.
 *
 * Start: Server PLUGIN_JAR PLAYERS_FILE [SERVER_FOLDER, "server" if not given]
 */
public class Server {
	private final PrintStream out;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager;
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Logger log = Logger.getLogger("Minecraft");
	private final CommandSender console = message -> print("[to console] " + message);

	/** A server in folder, printing to out; it becomes the one Bukkit hands out, and the log goes to out. */
	public Server(File folder, PrintStream out) {
		this.out = out;
		this.pluginManager = new PluginManager(this, new File(folder, "plugins"));
		Bukkit.server = this;
		log.setUseParentHandlers(false);
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	/**
	 * Puts the players of a players file online and starts Vault with their money and permission
	 * nodes. Each player: op (true or false), money, permissions (a list of nodes), items (material
	 * name: amount).
	 */
	@SuppressWarnings("unchecked")
	public void addPlayers(File file) throws IOException {
		Map<String, Map<String, Object>> entries;
		try (InputStream in = new FileInputStream(file)) {
			entries = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		Map<String, Double> balances = new HashMap<String, Double>();
		Map<String, Set<String>> nodes = new HashMap<String, Set<String>>();
		for (Map.Entry<String, Map<String, Object>> entry : entries.entrySet()) {
			String name = entry.getKey();
			Map<String, Object> data = entry.getValue() == null ? new HashMap<String, Object>() : entry.getValue();
			Player player = new Player(name, Boolean.TRUE.equals(data.get("op")));
			Map<String, Integer> items = (Map<String, Integer>) data.get("items");
			if (items != null) {
				for (Map.Entry<String, Integer> item : items.entrySet()) {
					player.getInventory().addItem(new ItemStack(Material.valueOf(item.getKey()), item.getValue()));
				}
			}
			players.put(name, player);
			balances.put(name, data.containsKey("money") ? ((Number) data.get("money")).doubleValue() : 0);
			nodes.put(name, new HashSet<String>(data.containsKey("permissions") ? (List<String>) data.get("permissions")
					: new ArrayList<String>()));
		}
		servicesManager.register(Economy.class, new Economy(balances));
		servicesManager.register(Permission.class, new Permission(nodes));
		JavaPlugin vault = new JavaPlugin();
		pluginManager.addPlugin(vault, new PluginDescriptionFile("Vault", "stand-in", JavaPlugin.class.getName()), null);
		pluginManager.enablePlugin(vault);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void print(String line) {
		out.println(line);
	}

	/** Runs a typed line: "NAME /command args" as online player NAME, "/command args" from the console. */
	public void dispatch(String line) {
		String[] words = line.trim().split(" ");
		CommandSender sender = console;
		int first = 0;
		if (!words[0].startsWith("/")) {
			sender = players.get(words[0]);
			first = 1;
			if (sender == null || words.length < 2 || !words[1].startsWith("/")) {
				printUsage();
				return;
			}
		}
		String label = words[first].substring(1);
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			if (plugin.isEnabled() && plugin.getDescription().getCommands().contains(label)) {
				plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, first + 1, words.length));
				return;
			}
		}
		print("Unknown command: /" + label);
	}

	private void printUsage() {
		print("Type NAME /command, /command or stop; online: " + players.keySet());
	}

	/** Disables the plug-ins. */
	public void stop() {
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			pluginManager.disablePlugin(plugin);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: Server PLUGIN_JAR PLAYERS_FILE [SERVER_FOLDER]");
			System.exit(2);
		}
		Server server = new Server(new File(args.length > 2 ? args[2] : "server"),
				new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		server.addPlayers(new File(args[1]));
		server.pluginManager.enablePlugin(server.pluginManager.loadPlugin(new File(args[0])));
		server.printUsage();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long start = System.nanoTime();
		for (long ticks = 0;;) {
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			for (; ticks < (System.nanoTime() - start) / 50000000L; ticks++) {
				server.scheduler.tick();
			}
			if (line == null || line.trim().isEmpty()) {
				continue;
			} else if (line.trim().equals("stop")) {
				break;
			}
			server.dispatch(line);
		}
		server.stop();
	}
}
