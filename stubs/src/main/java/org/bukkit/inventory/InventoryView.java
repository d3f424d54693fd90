// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** What a player has open: a top inventory, titled, over the player's own. */
public class InventoryView {
    private final Player player;
    private final Inventory top, bottom;

    public InventoryView(Player player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public String getTitle() { return top.title; }
}
