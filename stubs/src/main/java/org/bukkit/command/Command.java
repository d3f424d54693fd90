// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
