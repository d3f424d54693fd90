// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event;

/** Handlers are called in this order, LOWEST first. */
public enum EventPriority { LOWEST, NORMAL }
