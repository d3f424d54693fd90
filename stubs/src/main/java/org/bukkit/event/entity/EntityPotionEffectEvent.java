// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.potion.PotionEffect;

public class EntityPotionEffectEvent extends Event {
    private final Entity entity;
    private final PotionEffect oldEffect;
    private final PotionEffect newEffect;

    public EntityPotionEffectEvent(Entity entity, PotionEffect oldEffect, PotionEffect newEffect) { this.entity = entity; this.oldEffect = oldEffect; this.newEffect = newEffect; }

    public Entity getEntity() { return entity; }
    public PotionEffect getOldEffect() { return oldEffect; }
}
