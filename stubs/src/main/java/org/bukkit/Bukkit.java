// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(org.bukkit.event.inventory.InventoryType.CHEST, size, title, null);
    }
}
