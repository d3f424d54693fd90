// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerItemConsumeEvent extends Event {
    private final Player player;
    private final ItemStack item;
    private final EquipmentSlot hand;

    public PlayerItemConsumeEvent(Player player, ItemStack item, EquipmentSlot hand) { this.player = player; this.item = item; this.hand = hand; }

    public Player getPlayer() { return player; }
    public ItemStack getItem() { return item; }
    public EquipmentSlot getHand() { return hand; }
}
