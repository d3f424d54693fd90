// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class AreaEffectCloudApplyEvent extends Event {
    private final AreaEffectCloud entity;
    private final List<Entity> affectedEntities;

    public AreaEffectCloudApplyEvent(AreaEffectCloud entity, List<Entity> affectedEntities) { this.entity = entity; this.affectedEntities = affectedEntities; }

    public AreaEffectCloud getEntity() { return entity; }
    public List<Entity> getAffectedEntities() { return affectedEntities; }
}
