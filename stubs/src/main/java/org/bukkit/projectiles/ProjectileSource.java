// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.projectiles;

/** Whatever can shoot a projectile. */
public interface ProjectileSource { }
