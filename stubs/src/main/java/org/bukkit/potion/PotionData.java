// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.potion;

public final class PotionData implements java.io.Serializable {
    private final PotionType type;

    public PotionData(PotionType type) { this.type = type; }

    public PotionType getType() { return type; }
}
