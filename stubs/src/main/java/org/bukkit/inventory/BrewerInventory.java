// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.inventory;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0 to 2 hold the bottles, slot 3 the ingredient. */
public class BrewerInventory extends Inventory {
    public BrewerInventory(Location location) { super(InventoryType.BREWING, 4, "Brewing Stand", location); }

    public ItemStack getIngredient() { return getItem(3); }
    public void setIngredient(ItemStack ingredient) { setItem(3, ingredient); }
}
