// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

/** Numbered slots; a null slot, an AIR stack or a stack at amount 0 is an empty slot. */
public class Inventory {
    protected final ItemStack[] slots;
    private final InventoryType type;
    final String title;
    private final Location location;
    private final List<org.bukkit.entity.Player> viewers = new ArrayList<>();

    public Inventory(InventoryType type, int size, String title, Location location) {
        this.slots = new ItemStack[size];
        this.type = type;
        this.title = title;
        this.location = location;
    }

    public InventoryType getType() { return type; }
    public int getSize() { return slots.length; }
    public Location getLocation() { return location; }
    public List<org.bukkit.entity.Player> getViewers() { return viewers; }

    public ItemStack getItem(int slot) {
        ItemStack s = slots[slot];
        return s == null || s.getAmount() <= 0 || s.getType().isAir() ? null : s;
    }

    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }

    /** A new array holding this inventory's own stacks, null for each empty slot. */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    public ItemStack[] getStorageContents() { return getContents(); }

    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) slots[i] = i < items.length ? items[i] : null;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (getItem(i) == null) return i;
        return -1;
    }

    /** Puts each stack in the first empty slot. */
    public void addItem(ItemStack... stacks) {
        for (ItemStack s : stacks) setItem(firstEmpty(), s);
    }
}
