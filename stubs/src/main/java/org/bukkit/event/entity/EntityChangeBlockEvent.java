// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityChangeBlockEvent extends Event {
    private final Entity entity;
    private final Block block;
    private final Material to;

    public EntityChangeBlockEvent(Entity entity, Block block, Material to) { this.entity = entity; this.block = block; this.to = to; }

    public Entity getEntity() { return entity; }
    public Block getBlock() { return block; }
    public Material getTo() { return to; }
}
