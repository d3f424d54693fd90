/*
 * Handles /runesdebug by flipping the shared plugin.conf.StDebug flag, then telling both the
 * sender and the server console the new state.
 */
package main.java.fr.catilinam.Telecraft;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandsDebug implements CommandExecutor {
	Telecraft plugin;
	
	public CommandsDebug(Telecraft instance) {
		plugin = instance;
	}
		
	public final boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) { // onCommand method
		String cmdName = cmd.getName().toLowerCase();
		if(cmdName.equals("runesdebug")) {
			// Each run inverts the current value, so two runs return it to where it started.
			if(plugin.conf.StDebug)
			{
				plugin.conf.StDebug = false;
				sender.sendMessage(ChatColor.GREEN+"[TeleCraft] "+ChatColor.WHITE+"Debug OFF");
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN+"[TeleCraft] "+ChatColor.WHITE+"Debug OFF");
			}
			else
			{
				plugin.conf.StDebug=true;
				sender.sendMessage(ChatColor.GREEN+"[TeleCraft] "+ChatColor.WHITE+"Debug ON");
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN+"[TeleCraft] "+ChatColor.WHITE+"Debug ON");
			}
		}		
		return true;
	}

}
