// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;

public class ItemDespawnEvent extends Event {
    private final Item entity;

    public ItemDespawnEvent(Item entity) { this.entity = entity; }

    public Item getEntity() { return entity; }
}
