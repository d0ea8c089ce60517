package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Base of each part's tests: the stand-in server in a folder of the test's own, with the part under test in it. */
public abstract class ServerHarness {
	protected static final String PLAYERS = "alice: {money: 150, items: {DIAMOND: 3}, permissions: [bossads.advertise]}\n"
			+ "bob: {permissions: [bossads.advertise, bossads.remove]}\nsteve: {op: true}\n";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected Server server;

	/** Starts a server with these players (null: no Vault) and config.yml (null: kept), and the part enabled. */
	protected JavaPlugin start(String players, String config) throws Exception {
		if (config != null) {
			write("plugins/BossAds/config.yml", config);
		}
		server = new Server(dir.getRoot(), new PrintStream(out, true, "UTF-8"));
		if (players != null) {
			server.addPlayers(write("players.yml", players));
		}
		JavaPlugin plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
		server.getPluginManager().enablePlugin(plugin);
		return plugin;
	}

	protected File write(String path, String text) throws IOException {
		File file = new File(dir.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	protected String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir.getRoot(), "plugins/BossAds/" + name).toPath()), StandardCharsets.UTF_8);
	}

	/** What the typed lines print. */
	protected String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.dispatch(line);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** What count ticks of the scheduler print. */
	protected String ticks(int count) {
		out.reset();
		for (int i = 0; i < count; i++) {
			server.getScheduler().tick();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
