// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: its folder, the world "world", the console, plug-ins, recipes and the tick loop. */
public class Server {
    private final File root;
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();

    public Server(File root) {
        this.root = root;
        new File(root, "plugins").mkdirs();
        worlds.put("world", new World("world"));
        Bukkit.server = this;
    }

    public File getWorldContainer() { return root; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public World getWorld(String name) { return worlds.get(name); }

    public boolean addRecipe(Recipe recipe) {
        // Only a ShapedRecipe fits here: any other Recipe throws ClassCastException, where Bukkit
        // takes any recipe.
        return recipes.putIfAbsent(((ShapedRecipe) recipe).getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }

    public Iterator<Recipe> recipeIterator() { return recipes.values().iterator(); }

    public PluginCommand getPluginCommand(String name) { return pluginManager.getCommand(name); }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand command = getPluginCommand(parts[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"help\" for help.");
            return false;
        }
        // Returns the executor's result; Bukkit returns true once a command is found and, when the
        // executor gives false, sends the command's usage text.
        return command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Stand-in: a player who joins the world "world" at its spawn. */
    public Player addPlayer(String name) {
        Player p = new Player(name);
        p.teleport(getWorld("world").getSpawnLocation());
        return p;
    }

    /** Advances the server by that many ticks: due tasks run, then potion effects count down. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            for (World w : worlds.values()) {
                for (Entity e : w.getEntities()) {
                    if (e instanceof Player) ((Player) e).tickEffects();
                }
            }
        }
    }
}
