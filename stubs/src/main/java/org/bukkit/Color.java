// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit;

public final class Color implements java.io.Serializable {
    public static final Color PURPLE = new Color(0x800080);
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    @Override
    public boolean equals(Object o) { return o instanceof Color && ((Color) o).rgb == rgb; }

    @Override
    public int hashCode() { return rgb; }
}
