package org.bukkit.command;

/** Stand-in for Bukkit's Command: a command of a plug-in, under the label its plugin.yml gives. */
public class Command {
	private final String label;

	public Command(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
