// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends Event {
    private final Entity entity;
    private final ItemStack bow, consumable;
    private final Entity projectile;

    /** consumable: the arrow stack the bow takes its arrow from. */
    public EntityShootBowEvent(Entity entity, ItemStack bow, ItemStack consumable, Entity projectile) { this.entity = entity; this.bow = bow; this.consumable = consumable; this.projectile = projectile; }

    public Entity getEntity() { return entity; }
    public ItemStack getConsumable() { return consumable; }
    public Entity getProjectile() { return projectile; }
}
