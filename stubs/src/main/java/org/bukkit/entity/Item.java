// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A stack lying in the world. */
public class Item extends Entity {
    private ItemStack stack;
    private int pickupDelay;

    public ItemStack getItemStack() { return stack; }
    public void setItemStack(ItemStack stack) { this.stack = stack; }
    public int getPickupDelay() { return pickupDelay; }
    public void setPickupDelay(int pickupDelay) { this.pickupDelay = pickupDelay; }
}
