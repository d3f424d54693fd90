/*
 * Builds and drives the strange rune item. StrangeRuneSetMeta stamps a stack with its configured
 * name, a hidden enchantment glint, scrambled lore and persistent tags, including a hasMemory
 * state. StrangeRuneSetMemory reads that state through plugin.stU. For state 0 or 1 it records the
 * player's world and coordinates on a new emerald stack, which moves the rune to state 2.
 * RuneTeleport reads the same state and, for 2 or 6, passes the rune's stored metadata to
 * stU.EntityTeleport. All three use the tag keys in plugin.stMetas, so the tags written here are
 * the ones read back later.
 */
package main.java.fr.catilinam.Telecraft;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class StrangeRune {
    /**
     * Gives access to the config, the tag keys (stMetas), utilities (stU) and chest storage
     * (stChest).
     */
    Telecraft plugin;
    public StrangeRune(Telecraft instance){ plugin = instance; }

    //Mods the Blank Rune to add the custom meta-tags
    public void StrangeRuneSetMeta(ItemStack rune, boolean newRune){
        //Basic Blank Rune:
        rune.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
        ItemMeta meta = rune.getItemMeta();
        meta.setDisplayName(plugin.getConfig().getString("NAME_StrangeRune"));
        // The isStrangeRune flag is written on every call, whichever branch follows.
        meta.getPersistentDataContainer().set(plugin.stMetas.isStrangeRune, PersistentDataType.INTEGER,1);

        // newRune picks the starting hasMemory state: 0 for a fresh rune, 1 otherwise, and only
        // the latter also gets the "ForgetRune" localized name.
        if (newRune) {
            //RUNE Metas
            meta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 0);
        }
        else
        {
            meta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 1);
            meta.setLocalizedName("ForgetRune");
        }

        List<String> lore = new ArrayList<String>();
        lore.add(ChatColor.MAGIC+"looseeverything");
        meta.setLore(lore);
        // The durability enchantment added above is kept only for its glint, so it is hidden from
        // the tooltip.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        rune.setItemMeta(meta);

    }

    //Mods the Strange Rune with Memory and Teleporting possibility
    public void StrangeRuneSetMemory(ItemStack itemstack, int slot, Player player, Block block)
    {
       // The returned state chooses the branch. 0 and 1 can record a location, 2 only gets a
       // message, 7 goes to chest storage, and any other value does nothing.
       int runeMemory = plugin.stU.RuneHaveMemory(itemstack);
        // RUNE IS EMPTY
       if ((runeMemory == 0) || (runeMemory == 1)) {
           //Check if the block to break is not protected
           if (!plugin.stU.isBreakable(block, player) && plugin.conf.ATR_Teleport_ProtectedArea) {
               player.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_ProtectedArea);
           } else {
               if (player.hasPermission("telecraft.player.rune.use")) {
                   Location curLocation = player.getLocation();

                   //Add All Rune Tags
                   ItemMeta itemMeta = itemstack.getItemMeta();
                   itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX, PersistentDataType.DOUBLE, curLocation.getX());
                   itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY, PersistentDataType.DOUBLE, curLocation.getY());
                   itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE, curLocation.getZ());
                   itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, curLocation.getWorld().getName());
                   // State 2 marks the rune as holding a location, which RuneTeleport later
                   // accepts.
                   itemMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 2);
                   // Each recording gets a fresh id, so two runes set at the same spot still
                   // differ.
                   itemMeta.getPersistentDataContainer().set(plugin.stMetas.runeid, PersistentDataType.STRING, plugin.stU.genUUID());

                   List<String> lore = new ArrayList<String>();
                   lore.add(plugin.conf.NAME_Runememorylord);
                   lore.add(curLocation.getWorld().getName());
                   // The lore shows rounded whole coordinates, for example X 10.6 shown as 11,
                   // while the exact doubles stay in the tags above.
                   lore.add("X: " + (int) Math.round(curLocation.getX()) + " Y: " + (int) Math.round(curLocation.getY()) + " Z: " + (int) Math.round(curLocation.getZ()));
                   itemMeta.setLore(lore);

                   ItemStack newrunestack = new ItemStack(Material.EMERALD, 1);
                   // Only one rune is used from the stack. For a stack of 3, two stay in the slot
                   // and the recorded rune goes to the first empty slot instead.
                   itemstack.setAmount(itemstack.getAmount() - 1);
                   newrunestack.setItemMeta(itemMeta);
                   if (player.getInventory().getItem(slot) == null) {
                       player.getInventory().setItem(slot, newrunestack);
                   } else {
                       // firstEmpty returns -1 when the inventory is full, and then the rune is
                       // dropped glowing at the player's feet rather than lost.
                       if (player.getInventory().firstEmpty() >= 0) {
                           slot = player.getInventory().firstEmpty();
                           player.getInventory().setItem(slot, newrunestack);
                       } else {
                           Item dropitem = curLocation.getWorld().dropItem(curLocation, newrunestack);
                           dropitem.setGlowing(true);
                       }
                   }
                   player.sendMessage(ChatColor.GREEN + plugin.conf.MSG_RuneSetMemory);
                   player.getLocation().getWorld().playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_DEATH, 10, 1.05F);
                   player.getLocation().getWorld().spawnParticle(Particle.PORTAL, player.getLocation(), 10);
               } else {
                   player.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_NoPerms);
               }
           }
       }
       else if (runeMemory == 2) {
           player.sendMessage(ChatColor.GOLD + plugin.conf.MSG_RunehasMemory);
       }
       else if (runeMemory == 7) {
           // it's a chest -> store
           plugin.stChest.storeChestContent(block, itemstack, player);
       }
    }

    //Custom Teleportation
    public void RuneTeleport(ItemStack itemStack, Player p) {

     int memoryRune = plugin.stU.RuneHaveMemory(itemStack);
        // States other than 0, 2 and 6, such as 1 or 7, fall through silently.
        switch(memoryRune){
            case 0:
                p.sendMessage(ChatColor.GOLD + plugin.conf.MSG_EmptyRune);
                break;
            case 2:
            case 6:
                if (p.hasPermission("telecraft.player.rune.teleport")) {
                    // A stunned player is ignored here without any message.
                    if (!plugin.stU.isStun(p)) {
                        // The player is passed as both arguments, with the rune's meta carrying
                        // the stored world and coordinates.
                        plugin.stU.EntityTeleport(p, p, itemStack.getItemMeta(), true, 0);
                    }
                } else {
                    p.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_NoPermsTPRune);
                }
                break;
        }


    }
}
