/*
 * Keeps a YAML file in the plugin's data folder that records placed strange-bloc runes, and checks
 * the world against it. checkBackupFile creates the folder and the file and sets the shared
 * BackupFile field, which DoBackup then reads, so it must run before any backup is written.
 * DoBackup writes one section per rune item, keyed by the item entity's UUID, holding its IDs,
 * name, block position and teleport target. CheckRunesBlocs walks every section: matching runes
 * are flagged again, stale or duplicate entries are dropped, and runes whose obsidian block
 * remains are rebuilt from the stored values. Every change is saved at the end.
 */
package main.java.fr.catilinam.Telecraft;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BackupRunes {
    /**
     * The owning plugin, which gives the data folder, logger, server and the helper objects stU,
     * stBlock, stMetas and conf.
     */
    Telecraft plugin;
    public BackupRunes(Telecraft instance) {plugin = instance;}


    public File dataFolder;
    public File BackupFile;

    /**
     * Uses mkdir, so only the last folder level is created; a failure is logged as severe, but the
     * method still goes on to try creating the file. The result of createNewFile is ignored, and
     * only an IOException is reported.
     */
    public void checkBackupFile() {
        dataFolder = plugin.getDataFolder();
        BackupFile = new File(plugin.getDataFolder(), "Strangeblocs_backup.yml");



        if(!dataFolder.exists()) {
            plugin.getLogger().log(Level.INFO, ChatColor.GREEN + "Directory is missing creating it...");
            if(dataFolder.mkdir())     plugin.getLogger().log(Level.INFO, ChatColor.GREEN + "Directory succesfully created");
            else plugin.getLogger().log(Level.SEVERE, ChatColor.RED + "Failed to create directory!" );

        }

        if(!BackupFile.exists()) {
            //Le fichier de backup doit être créé
            try {
                plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Creating Backup file...");
                BackupFile.createNewFile(); //On crée le fichier de backup
            } catch (IOException e) {
                plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR][TeleCraft] Backup file write error");
            }
        }
    }

    /**
     * Saves only when the item is an emerald whose RuneHaveMemory is 3 and which stBlock
     * recognises as a strange-bloc item; any other item leaves the file untouched. The whole file
     * is loaded and rewritten on each call.
     */
    public void DoBackup(Item item) {
        try {
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(BackupFile);
            // This counter is local and reset on each call, so the count in the log is always 1.
            int counblock=0;
            if (item.getItemStack().getType() == Material.EMERALD && plugin.stU.RuneHaveMemory(item.getItemStack())==3 && plugin.stBlock.IsStrangeBlocItem(item)) {

                ItemMeta runemeta = item.getItemStack().getItemMeta();
                Location runeloc = item.getLocation();
                Location runelocTO = plugin.stU.TeleportLoc(runemeta);

                PersistentDataContainer container = runemeta.getPersistentDataContainer();
                String runeID = container.get(plugin.stMetas.runeid, PersistentDataType.STRING);
                String owner = container.get(plugin.stMetas.owner, PersistentDataType.STRING);
                String allowed = container.get(plugin.stMetas.allowed, PersistentDataType.STRING);


                // blocloc is the same object as runeloc, so these shifts also move runeloc, and
                // the logged position is the shifted one. Example: a rune at (10.5, 65.0, -3.5)
                // gives a block at (10.0, 64.0, -4.0), one below the item.
                Location blocloc = runeloc;
                blocloc.setY(blocloc.getY()-1);
                blocloc.setX(blocloc.getX()-0.5);
                blocloc.setZ(blocloc.getZ()-0.5);

                // Keyed by the item entity's UUID, not by RUNE_ID; CheckRunesBlocs uses the keys
                // only to iterate over the sections.
                ConfigurationSection newrune = yml.createSection(item.getUniqueId().toString());
                newrune.set("RUNE_ID", runeID);
                newrune.set("OWNER", owner);
                newrune.set("ALLOWED", allowed);
                newrune.set("DISPLAY_NAME", runemeta.getDisplayName());
                newrune.set("BLOCK_Y", blocloc.getY());
                newrune.set("BLOCK_X", blocloc.getX());
                newrune.set("BLOCK_Z", blocloc.getZ());
                // The world comes from runeloc, which the coordinate shifts above leave unchanged.
                newrune.set("BLOCK_WORLD", runeloc.getWorld().getName());

                newrune.set("TO_Y", runelocTO.getY());
                newrune.set("TO_X", runelocTO.getX());
                newrune.set("TO_Z", runelocTO.getZ());
                newrune.set("TO_WORLD", runelocTO.getWorld().getName());


                counblock++;
                plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] "+counblock+" Strange Block saved at : " + runeloc);

                yml.save(BackupFile);
            }
        } catch (IOException e) {
            plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR][TeleCraft] Backup file write error");
        }
    }

    /**
     * Each section is checked once, and removals are made in memory; the save after the loop
     * writes them all.
     */
    public void CheckRunesBlocs() {
        // This local shadows the BackupFile field, so this method works whether or not
        // checkBackupFile has set it.
        File BackupFile = new File(plugin.getDataFolder()  , "Strangeblocs_backup.yml");

        if(!BackupFile.exists()) {
            plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN+ "[INFO][TeleCraft] No Backup found, generate...");
            // With no file there is nothing to check, so the call only creates the empty file and
            // the method ends.
            checkBackupFile();

        } else {
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(BackupFile);
            int countvalidblock= 0;
            int countinvalidbloc= 0;
            int countOldBloc= 0;
            int countfixedblocks =0;
            // Holds the positions already accepted as valid. Location equality compares world and
            // coordinates, so a second entry at the same block falls to the else branch and is
            // removed as old.
            List<Location> checkedLoc = new ArrayList<>();

            for (String section : yml.getKeys(false)) {

                ConfigurationSection currentsection = yml.getConfigurationSection(section);
                // An entry whose world is not loaded gives a null world; it is kept as it is and
                // not checked.
                World world = plugin.getServer().getWorld(currentsection.getString("BLOCK_WORLD"));
                if (world == null) continue;
                Location bloclocation = new Location(world,currentsection.getDouble("BLOCK_X"),currentsection.getDouble("BLOCK_Y"),currentsection.getDouble("BLOCK_Z"));

                if(plugin.stBlock.IsStrangeBloc(world.getBlockAt(bloclocation))) {

                    // The block has been recognised as a strange bloc, so StrangeBlocItem is
                    // expected to give the item entity resting on it, cast to Item.
                    Item rune = (Item) plugin.stBlock.StrangeBlocItem(world.getBlockAt(bloclocation));

                    ItemMeta runeMeta = rune.getItemStack().getItemMeta();
                    PersistentDataContainer container = runeMeta.getPersistentDataContainer();
                    String runeId = container.get(plugin.stMetas.runeid, PersistentDataType.STRING);
                    String runeStoredId = currentsection.getString("RUNE_ID");
                    // An entry is valid only if the rune on the block still carries the stored
                    // RUNE_ID; a different ID means the block now holds another rune.
                    if(runeId.equals(runeStoredId) && !checkedLoc.contains(bloclocation)) {
                        countvalidblock++;
                        // Sets the runtime marker again and resets redstoneWaiting to 0.
                        // FixedMetadataValue lives only in memory, so it has to be set on each
                        // check.
                        rune.setMetadata("no_pickup", new FixedMetadataValue(plugin, "Telecraft_StrangeBloc"));
                        rune.getPersistentDataContainer().set(plugin.stMetas.redstoneWaiting, PersistentDataType.INTEGER, 0);
                        checkedLoc.add(bloclocation);
                    } else {

                        plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Old StrangeBloc found cleaning backup file...");
                        // This removes the entry only from the in-memory config; the save after
                        // the loop writes it.
                        yml.set(section,null);
                        countOldBloc++;


                    }
                } else {
                    plugin.getServer().getConsoleSender().sendMessage(ChatColor.GOLD+ "[WARN][TeleCraft] Broken StrangeBloc found at : "+bloclocation);

                    // A remaining obsidian block is taken as a strange bloc that lost its rune
                    // item, so the rune is rebuilt from the section. Any other block type means
                    // the entry is dropped.
                    if(world.getBlockAt(bloclocation).getType()==Material.OBSIDIAN) {

                        ItemStack newRuneStack = new ItemStack(Material.EMERALD);
                        newRuneStack.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
                        ItemMeta itemMeta = newRuneStack.getItemMeta();

                        itemMeta.getPersistentDataContainer().set(plugin.stMetas.owner, PersistentDataType.STRING, currentsection.getString("OWNER"));
                        itemMeta.getPersistentDataContainer().set(plugin.stMetas.allowed, PersistentDataType.STRING, currentsection.getString("ALLOWED"));
                        itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX, PersistentDataType.DOUBLE, currentsection.getDouble("TO_X"));
                        itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY, PersistentDataType.DOUBLE, currentsection.getDouble("TO_Y"));
                        itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE, currentsection.getDouble("TO_Z"));
                        itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, currentsection.getString("TO_WORLD"));
                        itemMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 3);
                        // The rebuilt rune gets a fresh ID from genUUID, not the stored RUNE_ID.
                        itemMeta.getPersistentDataContainer().set(plugin.stMetas.runeid, PersistentDataType.STRING, plugin.stU.genUUID());
                        itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        List<String> lore = new ArrayList<>();
                        lore.add(plugin.conf.NAME_Runememorylord);
                        lore.add(currentsection.getString("TO_WORLD"));
                        // Coordinates are rounded for display with Math.round, which rounds halves
                        // up: a TO_X of 12.6 shows as 13, and a TO_Z of -3.5 shows as -3.
                        lore.add("X: " + (int) Math.round(currentsection.getDouble("TO_X")) + " Y: " + (int) Math.round(currentsection.getDouble("TO_Y")) + " Z: " + (int) Math.round(currentsection.getDouble("TO_Z")));
                        itemMeta.setLore(lore);
                        itemMeta.setDisplayName(currentsection.getString("DISPLAY_NAME"));
                        newRuneStack.setItemMeta(itemMeta);

                        // The section itself stays in the file as it was.
                        plugin.stBlock.spawnStrangeblocItem(world.getBlockAt(bloclocation), newRuneStack, currentsection.getString("OWNER"),false);

                        countfixedblocks++;
                        plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] StrangeBloc restored...");


                    } else {
                        plugin.getServer().getConsoleSender().sendMessage(ChatColor.GRAY + "[INFO][TeleCraft] no valid bloc found to restore presuming he was detroyed...");
                        yml.set(section,null);
                        try {
                            // Saved here at once; countinvalidbloc only grows when this save
                            // succeeds, though the final save writes the removal as well.
                            yml.save(BackupFile);
                            countinvalidbloc++;
                        } catch (IOException e) {
                            plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR][TeleCraft] Backup file write error");
                        }

                    }

                }


            }

            try {
                // Writes every removal made in the loop, and runs even when all entries were
                // valid.
                yml.save(BackupFile);
            } catch (IOException e) {
                plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR][TeleCraft] Backup file write error");
            }
            // OK, FIXED, REMOVED and CLEANED are the valid, restored, dropped non-obsidian and
            // old-ID counts.
            plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN+ "[INFO][TeleCraft] finish to check StrangeBlocks : "+countvalidblock+" OK | "+countfixedblocks+" FIXED | "+countinvalidbloc+ " REMOVED | "+countOldBloc+" CLEANED");

        }


    }
}
