// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class MetadataValue {
    private final JavaPlugin owner;
    private final Object value;

    protected MetadataValue(JavaPlugin owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    public Object value() { return value; }

    public JavaPlugin getOwningPlugin() { return owner; }
}
