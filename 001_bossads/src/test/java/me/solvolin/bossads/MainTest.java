/*
 * JUnit tests that start the BossAds plug-in through the server harness with a players fixture and
 * config text, type command lines as players or the console, and check the printed output. The
 * output is searched for bar changes, economy or inventory takes, messages and written files. The
 * tests cover enabling, help by permission, paying by money or items, removal, version, reloading
 * config and lang, a cooldown kept over a restart, refusals and the override nodes. Several tests
 * call start again to change players or config partway through.
 */
package me.solvolin.bossads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ServerHarness;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Test;

public class MainTest extends ServerHarness {
	@Test
	public void enableWritesConfigAndLangAndNeedsAnEconomyAndPermissions() throws Exception {
		// With empty config text, the config.yml check below expects the default pay-by: economy
		// to have been written.
		JavaPlugin plugin = start(PLAYERS, "");
		assertTrue(plugin.isEnabled());
		assertTrue(read("config.yml").contains("pay-by: economy"));
		plugin.setEnabled(false);
		ServicesManager services = server.getServicesManager();
		// Unregistering the Permission provider is what makes the re-enable fail, so isEnabled
		// must then read false.
		services.unregister(services.getRegistration(Permission.class).getProvider());
		plugin.setEnabled(true);
		assertFalse(plugin.isEnabled());
		assertTrue(read("lang.yml").contains("must-wait: '&c%m minutes must pass"));
		// With null players and null config, the plug-in is expected not to enable.
		assertFalse(start(null, null).isEnabled());
	}

	@Test
	public void helpShowsRemoveAndReloadToTheirHoldersOnly() throws Exception {
		start(PLAYERS, "");
		String alice = run("alice /bossads");
		// The spaces around each subcommand stop, for example, " v " from matching inside other
		// words of the help text.
		assertTrue(alice.contains(" ad ") && alice.contains(" v ") && !alice.contains(" rm ") && !alice.contains(" reload "));
		// An unknown subcommand such as what is expected to print the same help.
		String bob = run("bob /bossads what");
		assertTrue(bob.contains(" rm ") && !bob.contains(" reload "));
		assertTrue(run("steve /bossads").contains(" reload "));
	}

	@Test
	public void adPaidByEconomy() throws Exception {
		start(PLAYERS, "price: 40\ntime: 5");
		String out = run("alice /bossads ad Hello &aworld");
		// 110.0 left after paying 40 means alice starts with 150 money in the fixture.
		assertTrue(out.contains("[economy] alice pays 40.0, 110.0 left"));
		for (String name : new String[] { "alice", "bob", "steve" }) {
			assertTrue(out.contains("[bar of " + name + "] shown for 5 s: Hello \u00a7aworld"));
		}
		assertTrue(out.contains("[to alice] \u00a79[") && out.contains("advertised for 40.0 money and it will stay on the bar for 5 seconds"));
		assertTrue(out.contains("[to steve] \u00a79[") && out.contains("alice \u00a79advertised on the boss health bar"));
		// Only steve is expected to see the broadcast; bob must get no message at all.
		assertFalse(out.contains("[to bob]"));
	}

	@Test
	public void adPaidByItems() throws Exception {
		start(PLAYERS, "pay-by: items\nitem-id: 264\nitem-price: 2");
		String out = run("alice /bossads ad shiny");
		// item-id 264 is DIAMOND; 2 taken with 1 left means alice holds 3.
		assertTrue(out.contains("[inventory] alice gives 2 DIAMOND, 1 left"));
		assertTrue(out.contains("[bar of bob] shown") && out.contains("advertised for 2 DIAMOND"));
	}

	@Test
	public void unknownPayByIsResetToEconomy() throws Exception {
		start(PLAYERS, "pay-by: gold");
		String out = run("alice /bossads ad hi");
		assertTrue(out.contains("Please try again") && !out.contains("[bar of"));
		// An unknown pay-by must refuse the ad and rewrite config.yml with economy.
		assertTrue(read("config.yml").contains("pay-by: economy"));
	}

	@Test
	public void removeTakesEveryBar() throws Exception {
		start(PLAYERS, "");
		run("alice /bossads ad hi");
		// alice's refused rm must leave her bar, since bob's rm below still has to remove it.
		assertTrue(run("alice /bossads rm").contains("You don't have the required permission"));
		String out = run("bob /bossads rm");
		for (String name : new String[] { "alice", "bob", "steve" }) {
			assertTrue(out.contains("[bar of " + name + "] removed"));
		}
	}

	@Test
	public void versionShowsNameVersionAndAuthors() throws Exception {
		start(PLAYERS, "");
		String out = run("steve /bossads v");
		assertTrue(out.contains("BossAds v1.0") && out.contains("Author: [solvolin]"));
	}

	@Test
	public void reloadTakesEditedConfigAndLang() throws Exception {
		start(PLAYERS, "");
		// Both files are edited while the plug-in runs; only the reload picks them up, as the ad
		// paying 7.0 shows.
		write("plugins/BossAds/config.yml", "price: 7");
		write("plugins/BossAds/lang.yml", "config-reloaded: Reloaded!");
		assertTrue(run("steve /bossads reload").contains("Reloaded!"));
		assertTrue(run("alice /bossads ad hi").contains("alice pays 7.0"));
	}

	@Test
	public void cooldownSurvivesARestart() throws Exception {
		// A cooldown of 600 is the 10 minutes the refusal after the restart must quote.
		start(PLAYERS, "cooldown: 600");
		run("alice /bossads ad hi");
		server.stop();
		start(PLAYERS, null);
		String out = run("alice /bossads ad again");
		assertTrue(out.contains("10 minutes must pass") && !out.contains("[bar of"));
		server.stop();
		// An unreadable cooldowns.bin must not block the start; alice can then advertise again.
		write("plugins/BossAds/cooldowns.bin", "not a map");
		start(PLAYERS, null);
		assertTrue(run("alice /bossads ad again").contains("[bar of alice] shown"));
	}

	@Test
	public void adIsRefusedWithoutMoneyItemsPermissionOrWords() throws Exception {
		// poor has 99 money, one short of the default price of 100, and 1 diamond.
		String players = "poor: {money: 99, items: {DIAMOND: 1}, permissions: [bossads.advertise]}\nnobody: {money: 500}\n";
		start(players, "");
		String out = run("poor /bossads ad hi");
		assertTrue(out.contains("You need 100.0 money") && !out.contains("[bar of") && !out.contains("[economy]"));
		assertTrue(run("nobody /bossads ad hi").contains("You don't have the required permission"));
		// The console reply is matched whole, so nothing else may be printed.
		assertTrue(run("/bossads ad hi").matches("\\[to console] .*use that from console !\\s*"));
		// ad with no words must print nothing at all.
		assertEquals("", run("poor /bossads ad"));
		// With item-price 2 and no item-id, poor is told he needs DIAMOND, so that is the default
		// item.
		start(players, "pay-by: items\nitem-price: 2");
		out = run("poor /bossads ad hi");
		assertTrue(out.contains("You need 2 DIAMOND") && !out.contains("[bar of") && !out.contains("[inventory]"));
	}

	@Test
	public void barAndCooldownBlockAndOverridesPass() throws Exception {
		// carol holds the cooldown and economy-price overrides, but not the remove node.
		start(PLAYERS + "carol: {permissions: [bossads.advertise, bossads.override.cooldown, bossads.override.economyprice]}\n", "");
		run("alice /bossads ad one");
		// A bar already up blocks carol despite her overrides.
		assertTrue(run("carol /bossads ad two").contains("Someone had already avertised"));
		run("steve /bossads rm");
		// After the removal alice is still under the default cooldown, quoted as 1 minutes.
		assertTrue(run("alice /bossads ad three").contains("1 minutes must pass"));
		// One batch: carol's ad, steve's removal, then her second ad, which passes her own
		// cooldown.
		String out = run("carol /bossads ad four", "steve /bossads rm", "carol /bossads ad five");
		// The default time is 10 seconds, and no economy line appears because the price is
		// overridden.
		assertTrue(out.contains("[bar of carol] shown for 10 s: five") && !out.contains("[economy]"));
		assertTrue(out.contains("Your message was advertised and it will stay on the bar"));
		// The itemprice override lets dave advertise with pay-by items while holding no items.
		start("dave: {permissions: [bossads.advertise, bossads.override.itemprice]}", "pay-by: items");
		assertTrue(run("dave /bossads ad free").contains("[bar of dave] shown"));
	}
}
