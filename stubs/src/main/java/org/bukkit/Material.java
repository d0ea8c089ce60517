package org.bukkit;

/** Stand-in for Bukkit's Material: a few items under their old numeric ids. */
public enum Material {
	STONE(1), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), EMERALD(388);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	/** The material of an old numeric id, or null for an unknown one. */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
