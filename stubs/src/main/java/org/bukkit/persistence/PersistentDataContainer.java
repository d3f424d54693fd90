// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.HashMap;
import org.bukkit.NamespacedKey;

/** Keeps each value as its type's primitive; reading converts it back through the type. */
public class PersistentDataContainer implements Serializable {
    private final HashMap<NamespacedKey, Object> values = new HashMap<>();

    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        values.put(key, type.toPrimitive(value, PersistentDataAdapterContext.INSTANCE));
    }

    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object stored = values.get(key);
        return stored == null ? null : type.fromPrimitive(type.getPrimitiveType().cast(stored), PersistentDataAdapterContext.INSTANCE);
    }

    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    /** Stand-in: a copy, for ItemMeta.clone. */
    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }
}
