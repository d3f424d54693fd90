// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionData base = new PotionData(PotionType.WATER);
    private Color color;

    public PotionData getBasePotionData() { return base; }
    public void setBasePotionData(PotionData data) { base = data; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }

    @Override
    public PotionMeta clone() { return (PotionMeta) super.clone(); }
}
