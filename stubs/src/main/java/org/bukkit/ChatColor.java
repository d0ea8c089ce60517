package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours the plug-in uses, as Minecraft's section-sign codes. */
public enum ChatColor {
	BLUE('9'), GOLD('6'), GREEN('a'), AQUA('b'), RED('c'), WHITE('f'), RESET('r');

	private static final String CODES = "0123456789abcdefklmnor";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	/** Turns each altColorChar that comes before a colour or format code into a section sign. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i + 1 < chars.length; i++) {
			char code = Character.toLowerCase(chars[i + 1]);
			if (chars[i] == altColorChar && CODES.indexOf(code) >= 0) {
				chars[i] = '\u00a7';
				chars[i + 1] = code;
			}
		}
		return new String(chars);
	}
}
