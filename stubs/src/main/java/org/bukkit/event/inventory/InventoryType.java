// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST("Chest"), PLAYER("Player"), ENDER_CHEST("Ender Chest"), SHULKER_BOX("Shulker Box"), FURNACE("Furnace"),
    BREWING("Brewing Stand"), WORKBENCH("Crafting");

    private final String title;

    InventoryType(String title) { this.title = title; }

    public String getDefaultTitle() { return title; }
}
