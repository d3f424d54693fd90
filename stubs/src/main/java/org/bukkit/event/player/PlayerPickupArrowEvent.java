// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerPickupArrowEvent extends Event {
    private final Player player;
    private final Item item;
    private final Arrow arrow;

    public PlayerPickupArrowEvent(Player player, Item item, Arrow arrow) { this.player = player; this.item = item; this.arrow = arrow; }

    public Item getItem() { return item; }
    public Arrow getArrow() { return arrow; }
}
