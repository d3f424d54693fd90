// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.ChatColor;

/** The console: prints what it is sent, without colour codes, and keeps it in order. */
public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(ChatColor.stripColor(message));
    }

    /** Stand-in: what this console was sent, in order. */
    public List<String> getMessages() { return messages; }
}
