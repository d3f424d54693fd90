// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;

public class LingeringPotionSplashEvent extends Event {
    private final ThrownPotion entity;
    private final AreaEffectCloud areaEffectCloud;

    public LingeringPotionSplashEvent(ThrownPotion entity, AreaEffectCloud areaEffectCloud) { this.entity = entity; this.areaEffectCloud = areaEffectCloud; }

    public ThrownPotion getEntity() { return entity; }
    public AreaEffectCloud getAreaEffectCloud() { return areaEffectCloud; }
}
