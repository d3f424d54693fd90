// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.potion;

/** An effect of a type, lasting that many ticks. */
public final class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
}
