// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity extends Metadatable {
    private final UUID uuid = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private World world;
    private double x, y, z;
    private float yaw, pitch;
    private boolean glowing, gravity = true, customNameVisible;
    private String customName;
    private Vector velocity = new Vector(0, 0, 0);
    private int ticksLived;

    public UUID getUniqueId() { return uuid; }

    public String getName() { return customName != null ? customName : getClass().getSimpleName(); }

    public World getWorld() { return world; }

    public Location getLocation() { return new Location(world, x, y, z, yaw, pitch); }

    /** Moves the entity there, facing as the location faces, into the location's world if it is another. */
    public boolean teleport(Location l) {
        // Always succeeds here, even with passengers aboard; Bukkit returns false for an entity
        // carrying passengers.
        if (world != l.getWorld()) {
            if (world != null) world.removeEntity(this);
            world = l.getWorld();
            world.addEntity(this);
        }
        x = l.getX(); y = l.getY(); z = l.getZ(); yaw = l.getYaw(); pitch = l.getPitch();
        return true;
    }

    /**
     * The cause is ignored and no PlayerTeleportEvent fires, even for a player; Bukkit fires one
     * for a player's teleport and lets listeners cancel it.
     */
    public boolean teleport(Location l, PlayerTeleportEvent.TeleportCause cause) { return teleport(l); }

    public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
        List<Entity> found = world.getNearbyEntities(getLocation(), dx, dy, dz);
        found.remove(this);
        return found;
    }

    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }

    public boolean eject() {
        boolean had = !passengers.isEmpty();
        passengers.clear();
        return had;
    }

    public void remove() { world.removeEntity(this); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public void setTicksLived(int ticksLived) { this.ticksLived = ticksLived; }
}
