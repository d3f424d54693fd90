// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.inventory.BrewerInventory;

public class BrewEvent extends Event {
    private final Block block;
    private final BrewerInventory contents;

    public BrewEvent(Block block, BrewerInventory contents) { this.block = block; this.contents = contents; }

    public BrewerInventory getContents() { return contents; }
}
