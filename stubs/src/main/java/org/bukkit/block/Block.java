// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.Metadatable;

/**
 * Equality is identity here, unlike Bukkit, whose blocks compare world and coordinates;
 * World.getBlockAt keeps one object per coordinate, so repeated lookups still match.
 */
public class Block extends Metadatable {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private Inventory inventory;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        inventory = null;
    }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Block getRelative(BlockFace face) { return getRelative(face, 1); }

    public Block getRelative(BlockFace face, int n) {
        return world.getBlockAt(x + face.getModX() * n, y + face.getModY() * n, z + face.getModZ() * n);
    }

    public boolean isPassable() { return type.isPassable(); }

    /** A chest, shulker box, furnace or brewing stand gives its own live inventory; an ender chest an EnderChest. */
    public BlockState getState() {
        switch (type) {
            case CHEST: return new Container(inventory(InventoryType.CHEST, 27));
            case SHULKER_BOX: return new Container(inventory(InventoryType.SHULKER_BOX, 27));
            case FURNACE: return new Container(inventory(InventoryType.FURNACE, 3));
            case BREWING_STAND: return new Container(inventory(InventoryType.BREWING, 4));
            case ENDER_CHEST: return new EnderChest();
            default: return new BlockState();
        }
    }

    private Inventory inventory(InventoryType kind, int size) {
        if (inventory == null) {
            inventory = kind == InventoryType.BREWING ? new BrewerInventory(getLocation()) : new Inventory(kind, size, kind.getDefaultTitle(), getLocation());
        }
        return inventory;
    }
}
