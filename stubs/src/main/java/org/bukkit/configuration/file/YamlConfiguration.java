// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** Reads the file's values and its leading comment lines as the header; a missing file gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            List<String> header = new ArrayList<>();
            for (String line : text.split("\n")) {
                if (!line.startsWith("#")) break;
                header.add(line.replaceFirst("^# ?", ""));
            }
            if (!header.isEmpty()) config.options().header(String.join("\n", header));
            Object loaded = new Yaml().load(text);
            if (loaded instanceof Map) config.fill((Map<?, ?>) loaded);
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
