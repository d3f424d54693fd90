// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
