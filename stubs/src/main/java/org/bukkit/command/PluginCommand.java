// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A command declared in a plug-in's plugin.yml, bound to the executor that plug-in sets. */
public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, JavaPlugin owner) {
        super(name);
        this.owner = owner;
    }

    public JavaPlugin getPlugin() { return owner; }

    public CommandExecutor getExecutor() { return executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
