// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A sparse map of blocks (AIR where nothing was set) and the entities in it. */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public Block getHighestBlockAt(int x, int z) {
        int top = 0;
        for (Block b : blocks.values()) {
            if (b.getX() == x && b.getZ() == z && !b.getType().isAir() && b.getY() > top) top = b.getY();
        }
        return getBlockAt(x, top, z);
    }

    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Entity> getNearbyEntities(Location l, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location o = e.getLocation();
            if (Math.abs(o.getX() - l.getX()) <= dx && Math.abs(o.getY() - l.getY()) <= dy && Math.abs(o.getZ() - l.getZ()) <= dz) found.add(e);
        }
        return found;
    }

    /** Creates an entity of that class with its no-argument constructor and puts it at the location. */
    public <T extends Entity> T spawn(Location l, Class<T> type) {
        try {
            T e = type.getDeclaredConstructor().newInstance();
            e.teleport(l);
            return e;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public Item dropItem(Location l, ItemStack stack) {
        Item item = spawn(l, Item.class);
        item.setItemStack(stack);
        return item;
    }

    /** Stand-in: called by Entity as it enters or leaves this world. */
    public void addEntity(Entity e) { entities.add(e); }

    public void removeEntity(Entity e) { entities.remove(e); }

    public void playSound(Location l, Sound sound, float volume, float pitch) { }

    public void spawnParticle(Particle particle, Location l, int count) { }

    public void strikeLightningEffect(Location l) { }
}
