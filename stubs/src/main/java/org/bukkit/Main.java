// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** The start: the world "world", each jar in plugins/ loaded and enabled, then console commands until "stop". */
public final class Main {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        PluginManager pm = server.getPluginManager();
        File[] jars = new File("plugins").listFiles((d, n) -> n.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            JavaPlugin plugin = pm.loadPlugin(jar);
            pm.enablePlugin(plugin);
        }
        Thread ticker = new Thread(() -> {
            while (true) {
                synchronized (server) { server.tick(1); }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            synchronized (server) { server.dispatchCommand(server.getConsoleSender(), line); }
        }
        System.exit(0);
    }
}
