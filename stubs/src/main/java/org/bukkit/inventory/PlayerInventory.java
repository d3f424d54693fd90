// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldSlot;
    private ItemStack offHand;

    public PlayerInventory() { super(InventoryType.PLAYER, 36, "Inventory", null); }

    public int getHeldItemSlot() { return heldSlot; }

    /** The live stack of the held slot, or an AIR stack when it is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(heldSlot);
        return s != null ? s : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack stack) { setItem(heldSlot, stack); }

    public ItemStack getItemInOffHand() { return offHand != null ? offHand : new ItemStack(Material.AIR); }

    public void setItem(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.HAND) setItemInMainHand(stack);
        else offHand = stack;
    }
}
