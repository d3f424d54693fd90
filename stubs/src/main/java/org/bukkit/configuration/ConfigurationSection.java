// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Keys and their values, in the order they were set; a nested section is a value too. */
public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A path is one flat key here; Bukkit splits it at dots into nested sections, which this stub
     * never does.
     */
    public Object get(String path) { return values.get(path); }

    public void set(String path, Object value) {
        if (value == null) values.remove(path);
        else values.put(path, value);
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public int getInt(String path) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String path) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

    /**
     * The deep flag is ignored; Bukkit with true also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        values.put(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path);
        return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
    }

    protected static Map<String, Object> toMap(Map<String, Object> values) {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection ? toMap(((ConfigurationSection) v).values) : v));
        return out;
    }

    protected void fill(Map<?, ?> map) {
        map.forEach((k, v) -> {
            if (v instanceof Map) createSection(String.valueOf(k)).fill((Map<?, ?>) v);
            else set(String.valueOf(k), v);
        });
    }
}
