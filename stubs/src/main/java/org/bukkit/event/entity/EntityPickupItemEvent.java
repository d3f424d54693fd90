// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;

public class EntityPickupItemEvent extends Event {
    private final Entity entity;
    private final Item item;

    public EntityPickupItemEvent(Entity entity, Item item) { this.entity = entity; this.item = item; }

    public Item getItem() { return item; }
}
