/*
 * Handles /runesclean: a player holding telecraft.admin.clean removes every dropped item in their
 * current world whose stack gives RuneHaveMemory 3, unless an obsidian block lies just under it,
 * and is then told how many were removed. Console senders are refused.
 */
package main.java.fr.catilinam.Telecraft;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CommandsClean implements CommandExecutor {
	Telecraft plugin;
	
	public CommandsClean(Telecraft instance) {
		plugin = instance;
	}
		
	public final boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) { // onCommand method
		String cmdName = cmd.getName().toLowerCase();
		
		if(cmdName.equals("runesclean")) {
			// Counts removed items for the reply; a player without the permission gets no reply at
			// all.
			Integer count = 0;
			if ((sender instanceof Player)) {
				Player p = (Player) sender;
				if(p.hasPermission("telecraft.admin.clean")) {
					World world = p.getWorld();
					for (Entity choses : world.getEntities()) {
						if (choses instanceof Item) {
							Item item = (Item) choses;
							ItemStack itemstack = item.getItemStack();
							if(plugin.stU.RuneHaveMemory(itemstack)==3) {
								Location itemloc=item.getLocation();
								// Looks at the block one below the drop; getBlockAt picks the
								// block the item's X and Z lie in.
								itemloc.setY(itemloc.getY() - 1.0);
 	                        	Block blocfind = world.getBlockAt(itemloc);
 	                        	// Drops over obsidian are kept; all others are removed and
 	                        	// counted.
 	                        	if (blocfind.getType() != Material.OBSIDIAN) {
 	                        		count++;
 	                        		item.remove();	
 	                        	}
							}
						}
					}
					p.sendMessage(count+" "+plugin.conf.MSG_Removedrunes);
					
				}
			}
			else {
				sender.sendMessage("It's a ingame command only !");
			}
		}		
		// Returning true stops Bukkit from printing the command's usage text.
		return true;
	}

}
