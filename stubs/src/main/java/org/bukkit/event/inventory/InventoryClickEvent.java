// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of the view: the top inventory's slots first, then the player's. */
public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;
    private final InventoryAction action;
    private final ItemStack cursor;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action, ItemStack cursor) { this(view, rawSlot, action, cursor, -1); }

    /** hotbarButton: the hotbar slot whose number key was pressed, -1 for none. */
    public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action, ItemStack cursor, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.action = action;
        this.cursor = cursor;
        this.hotbarButton = hotbarButton;
    }

    public Inventory getClickedInventory() {
        return rawSlot < getView().getTopInventory().getSize() ? getView().getTopInventory() : getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        int top = getView().getTopInventory().getSize();
        return getClickedInventory().getItem(rawSlot < top ? rawSlot : rawSlot - top);
    }

    public ItemStack getCursor() { return cursor; }
    public InventoryAction getAction() { return action; }
    public int getHotbarButton() { return hotbarButton; }
}
