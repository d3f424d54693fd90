// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;

public class PotionSplashEvent extends Event {
    private final ThrownPotion entity;

    public PotionSplashEvent(ThrownPotion entity) { this.entity = entity; }

    public ThrownPotion getEntity() { return entity; }
    public ThrownPotion getPotion() { return entity; }
}
