// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit;

/** Kinds: 0 an item only, 1 a solid block, 2 a block one passes through. */
public enum Material {
    AIR(2), CAVE_AIR(2), WATER(2), LAVA(2), STONE(1), DIRT(1), GRASS_BLOCK(1), OBSIDIAN(1), SAND(1), GRAVEL(1), ANVIL(1),
    SOUL_SAND(1), CHEST(1), SHULKER_BOX(1), ENDER_CHEST(1), FURNACE(1), BLAST_FURNACE(1), SMOKER(1), BREWING_STAND(1),
    BEACON(1), CARTOGRAPHY_TABLE(1), LOOM(1), SMITHING_TABLE(1), GRINDSTONE(1),
    EMERALD(0), GHAST_TEAR(0), TIPPED_ARROW(0), ARROW(0), POTION(0), SPLASH_POTION(0), LINGERING_POTION(0), ENDER_EYE(0),
    COMPASS(0), BONE(0), GLASS_BOTTLE(0), GUNPOWDER(0), DRAGON_BREATH(0), BOW(0);

    private final int kind;

    Material(int kind) { this.kind = kind; }

    public boolean isSolid() { return kind == 1; }

    public boolean isAir() { return this == AIR || this == CAVE_AIR; }

    /** Stand-in: what Block.isPassable reads. */
    public boolean isPassable() { return kind == 2; }
}
