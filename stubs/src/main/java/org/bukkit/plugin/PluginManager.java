// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads plug-ins through their plugin.yml, keeps their commands and permission defaults, and calls listeners. */
public class PluginManager {
    private final Server server;
    private final List<Object[]> handlers = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginManager(Server server) { this.server = server; }

    /** Reads plugin.yml from the jar (or classes folder), creates the main class and gives it its server, data folder and logger. */
    public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) throw new IOException("No plugin.yml in " + file);
        Map<String, Object> description;
        try (InputStream in = descriptor.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(server.getWorldContainer(), "plugins/" + name));
        Map<?, ?> declared = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        declared.keySet().forEach(c -> commands.put(String.valueOf(c).toLowerCase(), new PluginCommand(String.valueOf(c), plugin)));
        Map<?, ?> permissions = (Map<?, ?>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((node, p) -> permissionDefaults.put(String.valueOf(node), String.valueOf(((Map<?, ?>) p).get("default"))));
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) { plugin.onEnable(); }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    /** Stand-in: the default plugin.yml declares for that node, or null. */
    public String getPermissionDefault(String node) { return permissionDefaults.get(node); }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Object[] {listener, m, h});
            }
        }
        handlers.sort(Comparator.comparing(o -> ((EventHandler) o[2]).priority()));
    }

    /** Calls each handler whose parameter accepts the event, LOWEST priority first; a handler's failure is printed. */
    public void callEvent(Event event) {
        for (Object[] h : new ArrayList<>(handlers)) {
            Method m = (Method) h[1];
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(h[0], event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + m);
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
