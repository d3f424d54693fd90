// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** The state of a block that holds an inventory: that block's own live inventory. */
public class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    public Container(Inventory inventory) { this.inventory = inventory; }

    @Override
    public Inventory getInventory() { return inventory; }
}
