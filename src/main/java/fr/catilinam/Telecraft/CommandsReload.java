/*
 * Handles /runesreload: reads the config file again, reloads the conf fields and registers the
 * recipes once more.
 */
package main.java.fr.catilinam.Telecraft;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandsReload implements CommandExecutor {
	Telecraft plugin;
	
	public CommandsReload(Telecraft instance) {
		plugin = instance;
	}
		
	public final boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) { // onCommand method
		String cmdName = cmd.getName().toLowerCase();
		if(cmdName.equals("runesreload")) {
			// Must come before initConfig so that conf reads the freshly loaded values.
			plugin.reloadConfig();
			try {
				plugin.conf.initConfig();
				plugin.stRecipes.registerRecipes();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			sender.sendMessage(ChatColor.GREEN+"[TeleCraft] "+ChatColor.WHITE+"Configuration reloaded");
		}		
		return true;
	}

}
