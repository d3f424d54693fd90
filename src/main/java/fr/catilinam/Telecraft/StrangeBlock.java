/*
 * Keeps a floating emerald "rune" above an obsidian block and runs the delayed teleport that
 * RuneBlocEvent starts for a player on that block. spawnStrangeblocItem drops the rune at the
 * centre of the block's top face. IsStrangeBloc, StrangeBlocItem and DestroyBlocEvent find it
 * again by searching a 0.1 box around that same point for an item whose RuneHaveMemory value is 3.
 * Lockmode toggles a powered flag stored on the rune entity, and RuneBlocEvent reads that flag
 * before starting a teleport. RuneBlocEvent then marks the player as waiting, blinds them and
 * schedules BlockTeleportEvent 80 ticks later, which checks the stored rune id and the waiting
 * state again before calling EntityTeleport.
 */
package main.java.fr.catilinam.Telecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StrangeBlock {
    /**
     * Plugin instance that supplies the configuration (conf), the persistent data keys (stMetas),
     * the helpers (stU), the scheduler and the backup service used throughout this class.
     */
    Telecraft plugin;
    public StrangeBlock(Telecraft instance) {
        this.plugin = instance;
    }

    /**
     * set a bloc or item into the strange block
     *
     * @param strangeblock The item to set
     */
    public void StrangeBlockSetMeta(ItemStack strangeblock) {
        // add custom enchant
        strangeblock.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
        //set meta
        ItemMeta meta = strangeblock.getItemMeta();
        // getItemMeta gives a meta object that only reaches the stack through the setItemMeta call
        // at the end, so every change below must happen before that call.
        meta.setDisplayName(this.plugin.conf.NAME_StrangeBloc);
        meta.getPersistentDataContainer().set(this.plugin.stMetas.isStrangeRune, PersistentDataType.INTEGER, 1);
        // The memory value 3 is the same number that IsStrangeBloc, StrangeBlocItem and
        // DestroyBlocEvent compare RuneHaveMemory against when looking for a placed rune.
        meta.getPersistentDataContainer().set(this.plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 3);
        // The level-1 DURABILITY enchantment added above gives the item the enchanted glint, and
        // this flag keeps the enchantment line out of its tooltip.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        strangeblock.setItemMeta(meta);
    }

    /**
     * check if the item lies on an obsidian block
     *
     * @param item item to check
     * @return true if the block under the item is obsidian
     */

    public Boolean IsStrangeBlocItem(Item item) {
        Boolean isstbloc;
        isstbloc = false;

        // Entity.getLocation returns a new Location, so shifting its Y below moves only this
        // lookup point and not the item. Any block other than obsidian under that point gives
        // false.
        Location blocloc = item.getLocation();
        // Reverses the +1 offset used when the rune is dropped; getBlockAt picks the block the
        // item's X and Z lie in, so a rune spawned by spawnStrangeblocItem maps back to the
        // obsidian block under it.
        blocloc.setY (blocloc.getY() - 1.0);
            if (blocloc.getWorld().getBlockAt(blocloc).getType() == Material.OBSIDIAN) isstbloc = true;

            return isstbloc;
    }

    /**
     * check if strange rune set on the block
     *
     * @param block Block to check
     * @return the existance of a strange rune
     */
    public Boolean IsStrangeBloc (Block block) {
        Boolean blocIsStrangeBloc;
        blocIsStrangeBloc = false;
            // A block that is not obsidian returns false without any entity search.
            if (block.getType() == Material.OBSIDIAN) {
                Location bloclocation = block.getLocation();
                // Adding 1 on Y and 0.5 on X and Z gives the centre of the top face, where
                // spawnStrangeblocItem drops the rune. For example, a block at (10, 64, -3) is
                // searched at (10.5, 65, -2.5).
                bloclocation.setY (bloclocation.getY() + 1.0);
                bloclocation.setX (bloclocation.getX() + 0.5);
                bloclocation.setZ (bloclocation.getZ() + 0.5);


            World curWorld = bloclocation.getWorld();
            // The 0.1 half-size box only reaches items sitting on that exact point. A rune stays
            // there because spawnStrangeblocItem turns off its gravity and zeroes its velocity.
            Collection<Entity> entities =  curWorld.getNearbyEntities(bloclocation, 0.1,0.1,0.1);

            Item item;
            for (Iterator<Entity> iterator = entities.iterator(); iterator.hasNext(); ) {
                Entity entity = iterator.next();
                if(entity instanceof Item) {
                    item = (Item) entity;
                    int runeMemory = this.plugin.stU.RuneHaveMemory(item.getItemStack());
                    // Any item with memory value 3 in the box is enough. The loop keeps going
                    // after a match, but the result stays true.
                    if (runeMemory == 3) {
                        blocIsStrangeBloc = true;
                    }
                }
            }
        }
        return blocIsStrangeBloc;
    }

    /**
     * spawn an item on block
     *
     * @param block Block on which the rune is spawned
     * @param item item whose meta is copied to the rune
     * @param playerUUID UUID of the owner of the rune
     * @param backup true to create a backup
     */
    public void spawnStrangeblocItem(Block block, ItemStack item, String playerUUID, boolean backup){
        Location locateblock = block.getLocation();
        Block StBlocauDessus = block.getRelative(BlockFace.UP);
        // The block above is set to air so the space the rune is dropped into is empty, whatever
        // stood there before.
        StBlocauDessus.setType(Material.AIR);
        // This is the same top-face centre offset that IsStrangeBloc and StrangeBlocItem search
        // from, so the rune dropped here falls inside their 0.1 box.
        locateblock.setY (locateblock.getY() + 1.0);
        locateblock.setX (locateblock.getX() + 0.5);
        locateblock.setZ (locateblock.getZ() + 0.5);
        ItemMeta itemMeta = item.getItemMeta();
        // Owner and allowed both start as the placing player. Lockmode later compares owner with
        // the acting player's UUID string, so only this player can toggle the rune.
        itemMeta.getPersistentDataContainer().set(this.plugin.stMetas.owner, PersistentDataType.STRING, playerUUID);
        itemMeta.getPersistentDataContainer().set(this.plugin.stMetas.allowed, PersistentDataType.STRING, playerUUID);

        ItemStack rune = new ItemStack(Material.EMERALD, 1);
        // Each spawn writes a freshly generated id from genUUID into the localized name.
        itemMeta.setLocalizedName(this.plugin.stU.genUUID());
        // Only the default block name is swapped for the default rune name; a custom display name
        // is kept as it is.
        if(itemMeta.getDisplayName().equals(this.plugin.conf.NAME_StrangeBloc))
        {
            itemMeta.setDisplayName(this.plugin.conf.NAME_StrangeRune);
        }
        List<String> lore = new ArrayList<>();
        lore.add("LINKED RUNE");
        lore.add("this rune need be reset with souldsand");
        lore.add("or to be placed on original bloc at :");
        // Block locations hold whole numbers, so rounding only drops the .0. A block at (10, 64,
        // -3) gives the line "X: 10 Y: 64 Z: -3".
        lore.add("X: " + (int) Math.round(block.getLocation().getX()) + " " + "Y: " + (int) Math.round(block.getLocation().getY()) + " " + "Z: " + (int) Math.round(block.getLocation().getZ()));
        itemMeta.setLore(lore);
        rune.setItemMeta(itemMeta);
        // The finished meta is also attached to the block as Bukkit metadata under the key
        // StrangeBloc, and such metadata is held only in server memory.
        block.setMetadata("StrangeBloc", new FixedMetadataValue(this.plugin, itemMeta));
        Item i = locateblock.getWorld().dropItem(locateblock, rune);
        // No gravity, zero velocity and a pickup delay of Integer.MAX_VALUE keep the rune floating
        // at the drop point, where the 0.1 search box expects it, and stop players from picking it
        // up.
        i.setGravity(false);
        i.setVelocity(new Vector(0,0,0));
        i.setPickupDelay(Integer.MAX_VALUE);
        i.setGlowing(true);
        // The no_pickup tag is owned by this plugin; DestroyBlocEvent calls removeMetadata with
        // the same key and owner on the emerald it drops.
        i.setMetadata("no_pickup", new FixedMetadataValue(this.plugin, "Telecraft_StrangeBloc"));
        // A rune that keeps the default rune name shows no floating label. Any other name is shown
        // above it, and Lockmode later recolours that label.
        if(!itemMeta.getDisplayName().equals(this.plugin.conf.NAME_StrangeRune))
        {
            i.setCustomName(itemMeta.getDisplayName());
            i.setCustomNameVisible(true);
        }
        locateblock.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, locateblock, 200);
        block.getWorld().playSound(locateblock,Sound.BLOCK_BEACON_ACTIVATE ,  10, 0);
        // When backup is true, the dropped entity goes to plugin.backupRunes.DoBackup on an
        // asynchronous scheduler task, so this method returns before that call runs.
        if(backup){
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                plugin.backupRunes.DoBackup(i);
            });

        }
    }

    /**
     * analize bloc to find rune
     *
     * @param block Block to analize
     * @return item found on bloc
     */
    public Entity StrangeBlocItem (Block block){
        // Null is returned when the block is not obsidian or when no item with memory value 3 sits
        // at the top-face centre. Lockmode and RuneBlocEvent cast the result to Item.
        Entity rune = null;
        if (block.getType() == Material.OBSIDIAN) {
            Location bloclocation = block.getLocation();
            bloclocation.setY (bloclocation.getY() + 1.0);
            bloclocation.setX (bloclocation.getX() + 0.5);
            bloclocation.setZ (bloclocation.getZ() + 0.5);


            World curWorld = bloclocation.getWorld();

            Collection<Entity> entities =  curWorld.getNearbyEntities(bloclocation, 0.1,0.1,0.1);

            Item item;
            for (Iterator<Entity> iterator = entities.iterator(); iterator.hasNext();){
                Entity entity = iterator.next();
                if(entity instanceof Item) {
                    item = (Item) entity;
                    int runeMemory = this.plugin.stU.RuneHaveMemory(item.getItemStack());
                    // The loop does not stop at a match, so if several such items share the box,
                    // the last one the iteration yields is returned.
                    if (runeMemory == 3){
                        rune = item;
                    }
                }
            }
        }
    return rune;

    }

    /**
     * manage bloc destruction with the rune
     *
     * @param e Block destruction event
     */
    public void DestroyBlocEvent(BlockBreakEvent e){
        Block block = e.getBlock();
        Player player = e.getPlayer();
        // Only obsidian is handled here. When no item with memory value 3 is found above the
        // block, the break goes ahead untouched.
        if (block.getType() == Material.OBSIDIAN) {
            Location bloclocation = block.getLocation();
            bloclocation.setY (bloclocation.getY() + 1.0);
            bloclocation.setX (bloclocation.getX() + 0.5);
            bloclocation.setZ (bloclocation.getZ() + 0.5);


            World curWorld = bloclocation.getWorld();

            Collection<Entity> entities =  curWorld.getNearbyEntities(bloclocation, 0.1,0.1,0.1);

            Item item;
            for (Iterator<Entity> iterator = entities.iterator(); iterator.hasNext();){
                Entity entity = iterator.next();
                if(entity instanceof Item) {
                    item = (Item) entity;
                    ItemStack itemstack = item.getItemStack();
                    int runeMemory = this.plugin.stU.RuneHaveMemory(itemstack);
                    if (runeMemory == 3) {
                        // A rune block can only be broken by a sneaking player who has
                        // telecraft.player.block.break; any other attempt to break it is cancelled
                        // below.
                        if (player.isSneaking() && player.hasPermission("telecraft.player.block.break")) {
                            //get item data from spawned entity
                            ItemMeta oldmeta = itemstack.getItemMeta();
                            PersistentDataContainer container = oldmeta.getPersistentDataContainer();
                            // The coordinates and world name stored on the placed rune are read
                            // back from its persistent data so they can be copied onto the emerald
                            // handed back.
                            final Double getX = container.get(this.plugin.stMetas.coordsX,PersistentDataType.DOUBLE);
                            final Double getY = container.get(this.plugin.stMetas.coordsY, PersistentDataType.DOUBLE);
                            final Double getZ = container.get(this.plugin.stMetas.coordsZ,PersistentDataType.DOUBLE);
                            final String setWorld = container.get(this.plugin.stMetas.coordworld, PersistentDataType.STRING);
                            //make new item to drop
                            ItemStack newrune = new ItemStack(Material.EMERALD);
                            newrune.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
                            ItemMeta newmeta = newrune.getItemMeta();
                            List<String> lore = new ArrayList<>();
                            lore.add(this.plugin.conf.NAME_Runememorylord);
                            lore.add(setWorld);
                            // A stored position of (120.6, 70.0, -35.4) gives the lore line "X:
                            // 121 Y: 70 Z: -35".
                            lore.add("X: " + (int) Math.round((getX)) + " Y: " + (int) Math.round((getY)) + " Z: " + (int) Math.round((getZ)));
                            newmeta.setLore(lore);
                            newmeta.getPersistentDataContainer().set(this.plugin.stMetas.coordsX,PersistentDataType.DOUBLE, getX);
                            newmeta.getPersistentDataContainer().set(this.plugin.stMetas.coordsY, PersistentDataType.DOUBLE, getY);
                            newmeta.getPersistentDataContainer().set(this.plugin.stMetas.coordsZ,PersistentDataType.DOUBLE, getZ);
                            newmeta.getPersistentDataContainer().set(this.plugin.stMetas.isStrangeRune, PersistentDataType.INTEGER, 1);
                            newmeta.getPersistentDataContainer().set(this.plugin.stMetas.coordworld, PersistentDataType.STRING, setWorld);
                            // The returned emerald gets memory value 2, while StrangeBlockSetMeta
                            // writes 3, the value the rune searches in this class compare
                            // RuneHaveMemory against.
                            newmeta.getPersistentDataContainer().set(this.plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 2);
                            // This follows the same naming rule as spawnStrangeblocItem: the
                            // default block name becomes the default rune name, and any other name
                            // is copied.
                            if(oldmeta.getDisplayName().equals(this.plugin.conf.NAME_StrangeBloc)) {
                                newmeta.setDisplayName(this.plugin.conf.NAME_StrangeRune);
                            } else {
                                newmeta.setDisplayName(oldmeta.getDisplayName());
                            }
                            newmeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            newrune.setItemMeta(newmeta);
                            //delete actual item
                            entity.remove();
                            Item i = curWorld.dropItem(bloclocation, newrune);
                            curWorld.dropItem(bloclocation, new ItemStack(Material.OBSIDIAN, this.plugin.conf.ATR_StrangeBlocDropAmount));
                            i.removeMetadata("no_pickup", this.plugin);
                            // The vanilla obsidian drop is suppressed because a configured amount
                            // of obsidian is dropped instead, just above.
                            e.setDropItems(false);
                        }
                        else{
                            // Cancelling keeps both the obsidian and its rune in place for players
                            // who are not sneaking or who lack the break permission.
                            e.setCancelled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lock rune mode
     *
     * @param bloc block to analize
     * @param p player who made the action
     */
    public void Lockmode(Block bloc, Player p) {
        // Nothing happens unless the block carries a rune and the acting player's UUID string
        // equals the owner stored in the rune's item meta, which spawnStrangeblocItem set to the
        // placing player.
        if(bloc.getType() == Material.OBSIDIAN) { if(IsStrangeBloc(bloc)) {
            Item rune = (Item) StrangeBlocItem(bloc);
            ItemMeta runemeta = rune.getItemStack().getItemMeta();
            PersistentDataContainer container = runemeta.getPersistentDataContainer();
            String StoredplayerUUID = container.get(this.plugin.stMetas.owner, PersistentDataType.STRING);
            String playerUUID = p.getUniqueId().toString();
            if (playerUUID.equals(StoredplayerUUID)) {
                int powerstate;
                powerstate = 1;
                // The powered flag lives in the rune entity's own persistent data, not in its item
                // meta. When the flag is absent it counts as powered (1) and is written as 1.
                if (rune.getPersistentDataContainer().has(this.plugin.stMetas.powered, PersistentDataType.INTEGER)) {
                    powerstate = rune.getPersistentDataContainer().get(this.plugin.stMetas.powered, PersistentDataType.INTEGER);
                } else {
                    rune.getPersistentDataContainer().set(this.plugin.stMetas.powered,PersistentDataType.INTEGER, 1);
                }
                // A powered value of 1 becomes 0, with the glow and label hidden; any other value
                // becomes 1, with the glow restored. RuneBlocEvent refuses to start a teleport
                // while the flag is not 1.
                if (powerstate == 1) {
                    rune.getPersistentDataContainer().set(this.plugin.stMetas.powered, PersistentDataType.INTEGER, 0);
                    rune.setGlowing(false);
                    rune.setCustomNameVisible(false);
                    rune.getLocation().getWorld().playSound(rune.getLocation(), Sound.ENTITY_CHICKEN_EGG, 50, 0);
                } else {
                    rune.getLocation().getWorld().playSound(rune.getLocation(), Sound.ENTITY_CHICKEN_EGG, 50, 0);
                    rune.getPersistentDataContainer().set(this.plugin.stMetas.powered, PersistentDataType.INTEGER, 1);
                    rune.setGlowing(true);

                    if(!runemeta.getDisplayName().equals(this.plugin.conf.NAME_StrangeRune))
                    {
                        // Each time the rune is powered back on, the label colour moves one step
                        // through these 17 codes in list order.
                        List<ChatColor> colors = new ArrayList<>();
                        colors.add(ChatColor.WHITE);
                        colors.add(ChatColor.DARK_AQUA);
                        colors.add(ChatColor.AQUA);
                        colors.add(ChatColor.DARK_BLUE);
                        colors.add(ChatColor.BLUE);
                        colors.add(ChatColor.DARK_GREEN);
                        colors.add(ChatColor.GREEN);
                        colors.add(ChatColor.DARK_RED);
                        colors.add(ChatColor.RED);
                        colors.add(ChatColor.DARK_PURPLE);
                        colors.add(ChatColor.LIGHT_PURPLE);
                        colors.add(ChatColor.YELLOW);
                        colors.add(ChatColor.GOLD);
                        colors.add(ChatColor.DARK_GRAY);
                        colors.add(ChatColor.GRAY);
                        colors.add(ChatColor.MAGIC);
                        colors.add(ChatColor.BLACK);
                        // colorindex counts the entries before the one whose prefix plus display
                        // name equals the current label. colorfound is the index applied next and
                        // stays 0 when nothing matches.
                        int colorindex = 0;
                        int colorfound = 0;
                        for (final ChatColor color : colors) {
                            // The entity name is compared against colour code plus stored display
                            // name, so it must have been built the same way, as just below, for
                            // the cycle to advance.
                            if (!rune.getCustomName().equals(color+ runemeta.getDisplayName())) {
                                colorindex++;
                            } else {
                                // The code after the matched one is chosen, wrapping from the last
                                // entry back to the first. A label prefixed with AQUA (index 2)
                                // becomes DARK_BLUE (index 3), and BLACK (index 16) goes back to
                                // WHITE (index 0).
                                if (colorindex < colors.size() - 1) {
                                    colorfound = colorindex + 1;
                                } else {
                                    colorfound = 0;
                                }
                                break;
                            }
                        }
                        // A label without any listed prefix, such as the plain name set by
                        // spawnStrangeblocItem, matches nothing and becomes WHITE.
                        rune.setCustomName(colors.get(colorfound) + runemeta.getDisplayName());
                        rune.setCustomNameVisible(true);

                    }



                }
            }
        } }
    }

    /**
     * check if player is already waiting for teleportation
     *
     * @param p player to check
     * @return waiting state
     */
    public boolean pIsWaiting(Player p){
        boolean iswaiting = false;
        int iswaitingDt = 0;
        // A missing isWaiting value is written as 0 before returning, so this check also
        // initialises the player's flag.
        if(p.getPersistentDataContainer().get(this.plugin.stMetas.isWaiting, PersistentDataType.INTEGER) != null){
            iswaitingDt =p.getPersistentDataContainer().get(this.plugin.stMetas.isWaiting, PersistentDataType.INTEGER);
        }
        else{
            p.getPersistentDataContainer().set(this.plugin.stMetas.isWaiting, PersistentDataType.INTEGER, 0);
            iswaitingDt = 0;
        }
        // Only the stored value 1 counts as waiting; 0 or any other number gives false.
        if  (iswaitingDt == 1){ iswaiting = true;}
        return iswaiting;
    }

    /**
     * set teleportation waiting state
     *
     * @param p player to modify state
     * @param activate new waiting state
     */

    public void pSetIsWaiting(Player p, Boolean activate){
        // Waiting is stored as the integer 1 or 0 in the player's persistent data, the form that
        // pIsWaiting reads.
        if(activate){
            p.getPersistentDataContainer().set(this.plugin.stMetas.isWaiting, PersistentDataType.INTEGER, 1);
        }else
        {
            p.getPersistentDataContainer().set(this.plugin.stMetas.isWaiting, PersistentDataType.INTEGER, 0);
        }

    }

    /**
     * analize player usage of strange rune
     *
     * @param player Player to check
     * @param block Block found under the player
     */
    public void RuneBlocEvent(Player player, Block block) {
        boolean isstuned = false;
            // The waiting flag is cleared first, so during this call only a blindness effect found
            // below can set it again. A player still blinded by an earlier activation is therefore
            // treated as waiting, and no second teleport is scheduled.
            pSetIsWaiting(player, false);
            // Expects a block on which StrangeBlocItem finds a rune; the result is used directly
            // as an Item.
            Item item = (Item) StrangeBlocItem(block);
            int powerstate;
            powerstate = 1;
            // This uses the same powered default as Lockmode: a missing flag counts as 1 and is
            // written as 1.
            if (item.getPersistentDataContainer().has(this.plugin.stMetas.powered, PersistentDataType.INTEGER)) {
                powerstate = item.getPersistentDataContainer().get(this.plugin.stMetas.powered, PersistentDataType.INTEGER);
            } else {
                item.getPersistentDataContainer().set(this.plugin.stMetas.powered,PersistentDataType.INTEGER, 1);
            }
            if (powerstate == 1) {
                for (PotionEffect effect : player.getActivePotionEffects()) {
                    // Effect types are compared by name. Nausea (CONFUSION) blocks the teleport
                    // and clears waiting, while blindness marks the player as waiting.
                    if ("CONFUSION".equals(effect.getType().getName())) {
                        isstuned = true;
                        pSetIsWaiting(player, false);
                    }
                    if ("BLINDNESS".equals(effect.getType().getName())) {
                        pSetIsWaiting(player, true);
                    }
                }
                if (isstuned) {
                    player.sendMessage(ChatColor.GOLD + this.plugin.conf.MSG_CannotTeleport);
                } else {
                    // A teleport can only start when the player is not waiting. Because the flag
                    // was cleared at the top, this means no blindness effect is active.
                    if (!this.pIsWaiting(player)) {
                        if (this.plugin.conf.StDebug) { this.plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] rune bloc ingnited");}
                        String tempUUID = item.getItemStack().getItemMeta().getPersistentDataContainer().get(this.plugin.stMetas.runeid,PersistentDataType.STRING);
                        // The rune's runeid is copied onto the player so that BlockTeleportEvent
                        // can check that the rune it receives is the one that started this wait.
                        player.getPersistentDataContainer().set(this.plugin.stMetas.runeid, PersistentDataType.STRING, tempUUID);
                        // Blindness lasts 100 ticks, longer than the 80-tick delay before
                        // BlockTeleportEvent, which removes it once the wait ends.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 1));
                        item.getLocation().getWorld().playSound(item.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN ,  10, 0);
                        item.getLocation().getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, item.getLocation(), 3);
                        item.getLocation().getWorld().spawnParticle(Particle.FLASH, item.getLocation(), 3);
                        if (this.plugin.conf.StDebug) {
                            this.plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] rune item found at : " + item.getLocation());
                        }

                        this.pSetIsWaiting(player, true);
                        playparticle(item, 80);
                        // After 80 ticks, which is 4 seconds at the normal 20 ticks per second,
                        // BlockTeleportEvent runs on the main thread with the same rune entity and
                        // player.
                        this.plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                            BlockTeleportEvent(item, player);
                        }, 80L);
                    }
                }
            } else{player.sendMessage(ChatColor.DARK_PURPLE + this.plugin.conf.MSG_NoPerms);}
    }

    /**
     * effects displayed before teleportation
     *
     * @param item Item information
     * @param time time in ticks before the teleportation
     */

    public void playparticle (Item item, int time){
        // One delayed task per tick is scheduled up front, at delays 1 through time. With time 80,
        // that gives 80 tasks covering ticks 1 to 80, each reading the item's location when it
        // runs.
        for (int timer = 0; timer< time; timer++){
            this.plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                    item.getLocation().getWorld().spawnParticle(Particle.PORTAL, item.getLocation(), 1);
                    item.getLocation().getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, item.getLocation(), 3);
            }, timer+1);

        }
    }

    /**
     * Manage Actual teleportation process
     *
     * @param item Rune item
     * @param player player waiting
     */

    public void BlockTeleportEvent(Item item, Player player){
        if (this.plugin.conf.StDebug) {this.plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] strange block ok");}
            // A missing rune id, a mismatch with the player's stored id or a cleared waiting flag
            // ends the call, writing at most a debug line when StDebug is on.
            final String uuidrune = item.getItemStack().getItemMeta().getPersistentDataContainer().get(this.plugin.stMetas.runeid,PersistentDataType.STRING);
            final String uuidPlayer = player.getPersistentDataContainer().get(this.plugin.stMetas.runeid,PersistentDataType.STRING);
            if(uuidrune != null){
                if (uuidrune.equals(uuidPlayer)){
                    // If the waiting flag was cleared during the delay, this scheduled call does
                    // nothing, and the blindness runs out on its own.
                    if (this.pIsWaiting(player))
                    {
                        if(player.hasPermission("telecraft.player.block.teleport"))
                        {
                            if (this.plugin.conf.StDebug) {this.plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] teleportation accepted");}
                            if (this.plugin.conf.StDebug) {
                                this.plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] rune item position : " + item.getLocation());
                            }
                            // The rune's item meta is passed along with the entity, and the
                            // boolean and integer arguments are fixed at true and 0 for this
                            // block-triggered teleport.
                            this.plugin.stU.EntityTeleport(player,item,item.getItemStack().getItemMeta(),true,0);

                        }
                        else{
                            player.sendMessage(ChatColor.GOLD + this.plugin.conf.MSG_NoPerms);
                        }
                        // Once this point is reached, waiting is cleared and the blindness removed
                        // whether or not the permission check passed, so the player can start
                        // another activation.
                        this.pSetIsWaiting(player, false);
                        player.removePotionEffect(PotionEffectType.BLINDNESS);
                    }
                    else{if (this.plugin.conf.StDebug) {this.plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] prepare tp : is not waiting ");}}

                }
                else{if (this.plugin.conf.StDebug) {this.plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] rune id not match");}}
            }
            else{if (this.plugin.conf.StDebug) {this.plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] ERROR rune id is null ");} }
    }
}
