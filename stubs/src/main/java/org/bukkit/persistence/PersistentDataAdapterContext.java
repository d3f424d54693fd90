// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.persistence;

/** Handed to a PersistentDataType as it converts a value. */
public final class PersistentDataAdapterContext {
    static final PersistentDataAdapterContext INSTANCE = new PersistentDataAdapterContext();

    private PersistentDataAdapterContext() { }
}
