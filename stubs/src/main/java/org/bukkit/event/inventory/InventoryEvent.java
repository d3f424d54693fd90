// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An event on an open view; its inventory is the view's top one. */
public class InventoryEvent extends Event {
    private final InventoryView view;
    private Result result = Result.DEFAULT;

    public InventoryEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }
}
