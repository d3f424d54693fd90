// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.inventory;

public enum InventoryAction { PLACE_ALL, MOVE_TO_OTHER_INVENTORY, HOTBAR_SWAP }
