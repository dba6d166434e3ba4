// Stand-in for Vault's Economy, registered by the stand-in server: balances per player name.
package net.milkbowl.vault.economy;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class Economy {

	public final HashMap<String,Double> balances = new HashMap<String,Double>();

	// A withdrawal that exceeds the balance fails
	public EconomyResponse withdrawPlayer(Player player, double amount) {
		double balance = balances.getOrDefault(player.getName(), 0.0);
		if (amount>balance) {
			return new EconomyResponse(false);
		}
		balances.put(player.getName(), balance-amount);
		return new EconomyResponse(true);
	}

	public EconomyResponse depositPlayer(Player player, double amount) {
		balances.merge(player.getName(), amount, Double::sum);
		return new EconomyResponse(true);
	}
}
