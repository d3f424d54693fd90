// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue extends MetadataValue {
    public FixedMetadataValue(JavaPlugin owner, Object value) { super(owner, value); }
}
