// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and saved to a YAML file, with defaults and a header. */
public class FileConfiguration extends ConfigurationSection {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Options options = new Options();

    /** A key that is not set gives its default, if it has one. */
    @Override
    public Object get(String path) {
        Object v = super.get(path);
        return v != null ? v : defaults.get(path);
    }

    public void addDefault(String path, Object value) { defaults.put(path, value); }

    public Options options() { return options; }

    public void save(File file) throws IOException {
        Map<String, Object> out = toMap(values);
        if (options.copyDefaults) defaults.forEach(out::putIfAbsent);
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n")) text.append("# ").append(line).append('\n');
        }
        if (!out.isEmpty()) text.append(new Yaml(dump).dump(out));
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    public static class Options {
        private String header;
        private boolean copyDefaults;

        public Options header(String header) {
            this.header = header;
            return this;
        }

        public Options copyDefaults(boolean copyDefaults) {
            this.copyDefaults = copyDefaults;
            return this;
        }
    }
}
