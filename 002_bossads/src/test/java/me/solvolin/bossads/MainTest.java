/*
 * JUnit tests that start the BossAds plug-in through the server harness with a players fixture and
 * config text, type command lines as players or the console, and check the printed output. Besides
 * enabling, paying by money or items, removal, version and reload, they check that an ad is
 * logged, that help lists every subcommand to any player, that scheduler ticks end a bar and lift
 * the cooldown, and that console use is answered in the log. Several tests call start again to
 * change players or config partway through.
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
	public void enableWritesConfigAndNeedsAnEconomyAndPermissions() throws Exception {
		JavaPlugin plugin = start(PLAYERS, "");
		assertTrue(plugin.isEnabled());
		assertTrue(read("config.yml").contains("pay-by: economy"));
		plugin.setEnabled(false);
		ServicesManager services = server.getServicesManager();
		services.unregister(services.getRegistration(Permission.class).getProvider());
		plugin.setEnabled(true);
		assertFalse(plugin.isEnabled());
		// With null players, the plug-in must not enable.
		assertFalse(start(null, "").isEnabled());
	}

	@Test
	public void helpShowsEveryCommand() throws Exception {
		start(PLAYERS, "");
		// Both a bare /bossads and an unknown subcommand must list all four subcommands, even for
		// alice.
		for (String out : new String[] { run("alice /bossads"), run("alice /bossads what") }) {
			assertTrue(out.contains(" ad ") && out.contains(" rm ") && out.contains(" v ") && out.contains(" reload "));
		}
	}

	@Test
	public void adPaidByEconomyIsShownAndLogged() throws Exception {
		start(PLAYERS, "price: 40\ntime: 5");
		String out = run("alice /bossads ad Hello &aworld");
		// 110.0 left after paying 40 means alice starts with 150 money.
		assertTrue(out.contains("[economy] alice pays 40.0, 110.0 left"));
		for (String name : new String[] { "alice", "bob", "steve" }) {
			assertTrue(out.contains("[bar of " + name + "] shown for 5 s: Hello \u00a7aworld"));
		}
		assertTrue(out.contains("[to alice] \u00a7aYour message was advertised for 40.0 money and it will stay on the bar for 5 seconds !"));
		// Only steve gets the broadcast; bob must get no message at all.
		assertTrue(out.contains("[to steve] \u00a79alice advertised on the boss health bar !") && !out.contains("[to bob]"));
		// The ad is also logged at INFO level, with the colour code already translated.
		assertTrue(out.contains("[INFO] alice advertised with BossAds : Hello \u00a7aworld"));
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
		// alice's rm must print nothing at all, not even a refusal.
		assertEquals("", run("alice /bossads rm"));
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
	public void reloadTakesEditedConfig() throws Exception {
		start(PLAYERS, "");
		write("plugins/BossAds/config.yml", "price: 7");
		// reload must answer with its fixed message, and the next ad must pay the edited price of
		// 7.0.
		assertTrue(run("steve /bossads reload").contains("BossAds config reloaded succesfully."));
		assertTrue(run("alice /bossads ad hi").contains("alice pays 7.0"));
	}

	@Test
	public void barGoesAndCooldownIsLiftedByTheScheduler() throws Exception {
		// time 1 and cooldown 2 are seconds at 20 ticks each: the bar ends at tick 20 and the
		// cooldown at tick 40.
		start(PLAYERS, "time: 1\ncooldown: 2\nprice: 1");
		run("alice /bossads ad one");
		assertTrue(ticks(20).contains("[bar of bob] gone after 1 s"));
		// After only 20 ticks the cooldown still holds, quoted as 0 minutes.
		assertTrue(run("alice /bossads ad two").contains("You advertised in the last 0 minutes"));
		// 20 more ticks make 40, the 2 seconds of cooldown, so the third ad passes.
		ticks(20);
		assertTrue(run("alice /bossads ad three").contains("[bar of alice] shown for 1 s: three"));
	}

	@Test
	public void adIsRefusedWithoutMoneyItemsPermissionOrWordsOrFromTheConsole() throws Exception {
		String players = "poor: {money: 99, items: {DIAMOND: 1}, permissions: [bossads.advertise]}\nnobody: {money: 500}\n";
		start(players, "");
		String out = run("poor /bossads ad hi");
		// poor has 99 money, one short of the default price of 100.
		assertTrue(out.contains("You need 100.0 money") && !out.contains("[bar of") && !out.contains("[economy]"));
		assertTrue(run("nobody /bossads ad hi").contains("You don't have the required permission"));
		// Console use must give only this log line, with no message to the console sender.
		assertEquals("[INFO] You cannot use BossAds from the console!", run("/bossads ad hi").trim());
		// ad with no words must print nothing at all.
		assertEquals("", run("poor /bossads ad"));
		start(players, "pay-by: items\nitem-price: 2");
		out = run("poor /bossads ad hi");
		// With item-price 2 and no item-id, poor is told he needs DIAMOND, the default item.
		assertTrue(out.contains("You need 2 DIAMOND") && !out.contains("[bar of") && !out.contains("[inventory]"));
	}

	@Test
	public void barBlocksAndOverridesPass() throws Exception {
		// carol holds the cooldown and economy-price overrides, but not the remove node.
		start(PLAYERS + "carol: {permissions: [bossads.advertise, bossads.override.cooldown, bossads.override.economyprice]}\n", "");
		run("alice /bossads ad one");
		assertTrue(run("carol /bossads ad two").contains("Someone had already avertised"));
		// One batch: removal, carol's ad, removal, then her second ad, which passes her own
		// cooldown.
		String out = run("steve /bossads rm", "carol /bossads ad four", "steve /bossads rm", "carol /bossads ad five");
		// The default time is 10 seconds; no economy line appears because the price is overridden.
		assertTrue(out.contains("[bar of carol] shown for 10 s: five") && !out.contains("[economy]"));
		assertTrue(out.contains("Your message was advertised and it will stay on the bar"));
		start("dave: {permissions: [bossads.advertise, bossads.override.itemprice]}", "pay-by: items");
		// The itemprice override lets dave advertise with pay-by items while holding no items.
		assertTrue(run("dave /bossads ad free").contains("[bar of dave] shown"));
	}
}
