// Stand-in for the Bukkit API: the chat colours that the plug-in uses.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	BLUE('9'), DARK_GRAY('8'), GOLD('6'), GRAY('7'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(Pattern.quote(String.valueOf(altColorChar))+"(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
	}

	public String toString() {
		return "\u00a7"+code;
	}
}
