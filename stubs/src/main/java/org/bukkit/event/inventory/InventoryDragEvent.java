// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.inventory;

import java.util.Map;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A drag that would put these stacks in these raw slots of the view. */
public class InventoryDragEvent extends InventoryEvent {
    private final Map<Integer, ItemStack> newItems;

    public InventoryDragEvent(InventoryView view, Map<Integer, ItemStack> newItems) {
        super(view);
        this.newItems = newItems;
    }

    public Map<Integer, ItemStack> getNewItems() { return newItems; }
}
