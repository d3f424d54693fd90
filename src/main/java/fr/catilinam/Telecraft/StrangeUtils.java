/*
 * Shared helpers for rune-based teleportation: reading and copying coordinates stored in item
 * persistent data, gating use with a per-player timeout flag and a confusion effect, charging a
 * hunger, level or health cost, and moving groups of entities to a checked landing spot.
 * EntityTeleport is the main path. It builds the destination from a rune's metadata, or from the
 * player's own data for a death rune, and passes it through getSafeLocation, which tests candidate
 * blocks with isSafeLocation. It then gathers nearby entities, checks the caster's cost with
 * RuneCost without charging, and hands each entity to EntityTeleportexe, which charges and moves
 * it once per UUID. The confusion given to moved players is what isStun later detects.
 */
package main.java.fr.catilinam.Telecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StrangeUtils
{
    /**
     * Owning plugin, the source of the config (conf), the persistent-data keys (stMetas) and the
     * scheduler used by the helpers below.
     */
    Telecraft plugin;

    /**
     * Built from a Telecraft field initializer before onEnable runs, so it only keeps the
     * reference; config and keys are read later, at call time.
     */
    public StrangeUtils( Telecraft instance )
    {
        plugin = instance;
    }





    /**
     * Tests whether the player may break the block by firing a synthetic BlockBreakEvent and
     * returning false if any listener cancels it; the event is only dispatched, so the block
     * itself is not broken here.
     */
    public boolean isBreakable(Block block, Player player)
    {
        // The tag is set before the event is fired and is not removed afterwards.
        block.setMetadata("testbuild", new FixedMetadataValue(plugin,"crushyou"));
       BlockBreakEvent  blockBreakEvent = new BlockBreakEvent(block,player);
        plugin.getServer().getPluginManager().callEvent(blockBreakEvent);
        if(blockBreakEvent.isCancelled())
        {
            return false;
        }else {
            return true;
        }
    }

    /**
     * retourne un UUID valide au format alphanumérique de 36 caractères
     */
    public String genUUID() {
        // Random UUID string, used by TransectMetaHolderCords as a fresh rune id for each copy.
        return UUID.randomUUID().toString();
    }
//####################################################################################################################################
    /**
     * retourne le type de mémoire d'une rune, ou -1 si l'item ne peut pas
     * être une rune gravée ou n'a pas de mémoire
     */
    public Integer RuneHaveMemory(ItemStack curitem) {
        // -1 is the "no memory" result; EntityTeleport compares the result with 6 to detect a
        // death rune.
        Integer runememory = -1;
        if (curitem == null) {
            return runememory;
        }
        // Only these seven materials are read; any other material returns -1 even if it carries
        // the memory key.
        if (curitem.getType() == Material.EMERALD || curitem.getType() == Material.OBSIDIAN || curitem.getType() == Material.GHAST_TEAR
            || curitem.getType() == Material.TIPPED_ARROW || curitem.getType() == Material.POTION || curitem.getType() == Material.SPLASH_POTION
            || curitem.getType() == Material.LINGERING_POTION) {
            ItemMeta itemMeta = curitem.getItemMeta();
            // Checked only when the JVM runs with assertions enabled; otherwise a null meta fails
            // on the next line.
            assert itemMeta != null;
            PersistentDataContainer container = itemMeta.getPersistentDataContainer();
            // The key must hold an INTEGER; a value stored under another type is not matched by
            // has, and the result stays -1.
            if (container.has(plugin.stMetas.hasMemory, PersistentDataType.INTEGER)) {
                runememory = container.get(plugin.stMetas.hasMemory, PersistentDataType.INTEGER);
            }
        }
        return runememory;
    }
//####################################################################################################################################
    /**
     * copie les metas d'une rune pour les injecter dans une autre
     */
    public ItemStack TransectMetaHolderCords(ItemStack sourceItem, ItemStack targetItem, int memoryType) {
        // Precondition: both items have meta and the source holds all four coordinate keys; the
        // three doubles are unboxed into primitives, so a missing one throws NullPointerException.
        ItemMeta sourceMeta = sourceItem.getItemMeta();
        ItemMeta targetMeta = targetItem.getItemMeta();

        assert sourceMeta != null;
        PersistentDataContainer runeItemContainer = sourceMeta.getPersistentDataContainer();
        double setX =  runeItemContainer.get(plugin.stMetas.coordsX, PersistentDataType.DOUBLE);
        double setY =  runeItemContainer.get(plugin.stMetas.coordsY, PersistentDataType.DOUBLE);
        double setZ =  runeItemContainer.get(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE);
        String setWorld = runeItemContainer.get(plugin.stMetas.coordworld, PersistentDataType.STRING);
        targetMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX, PersistentDataType.DOUBLE, setX);
        targetMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY, PersistentDataType.DOUBLE, setY);
        targetMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE, setZ);
        targetMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, setWorld);
        // The memory type comes from the caller, not from the source, so a copy can carry a
        // different rune kind.
        targetMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, memoryType);
        // Each copy gets a new rune id instead of the source's, so two runes pointing to the same
        // coordinates stay distinct.
        targetMeta.getPersistentDataContainer().set(plugin.stMetas.runeid, PersistentDataType.STRING, plugin.stU.genUUID());
        targetMeta.setLore(sourceMeta.getLore());
        // A custom name is carried over, but the default rune or arrow name is not, which leaves
        // the target's own name in place.
        if ((!sourceMeta.getDisplayName().equals(plugin.conf.NAME_StrangeRune))  &&  (!sourceMeta.getDisplayName().equals(plugin.conf.NAME_StrangeArrow))) {
            targetMeta.setDisplayName(sourceMeta.getDisplayName());
        }
        // Meta from getItemMeta is a copy, so changes reach the item only through setItemMeta; the
        // same target instance is returned.
        targetItem.setItemMeta(targetMeta);
        return targetItem;
    }

    /**
     * Lit les metas d'une rune gravée et retourne la location SANS SECURITE :
     * elle doit être vérifiée avant la téléportation
     */
    public Location TeleportLoc(ItemMeta meta)  {
        // No safety check is made here; EntityTeleport runs the result through getSafeLocation.
        PersistentDataContainer container = meta.getPersistentDataContainer();

        Location loc = null;
        Double setX =  container.get(plugin.stMetas.coordsX, PersistentDataType.DOUBLE);
        Double setY =  container.get(plugin.stMetas.coordsY, PersistentDataType.DOUBLE);
        Double setZ =  container.get(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE);
        String setWorld = container.get(plugin.stMetas.coordworld, PersistentDataType.STRING);
        assert setWorld != null;
        // getWorld returns null when no loaded world has this name, and the Location is then built
        // with a null world.
        World worldToGo = plugin.getServer().getWorld(setWorld);
        // The boxed coordinates are unboxed here, so a missing coordinate key throws
        // NullPointerException.
        loc = new Location(worldToGo, setX, setY, setZ);
        return loc;
    }
//####################################################################################################################################
    /**
     * Récupère le timeout de téléportation stocké dans les metas persistantes
     * du joueur, et l'initialise à 0 s'il est absent
     */
    public boolean GetTimeOut(Player p) {
        boolean timeOut = false;
        int timeOutDt = 0;
        // Only the stored value 1 means "in timeout"; any other integer reads as false.
        if (p.getPersistentDataContainer().get(plugin.stMetas.timeOut, PersistentDataType.INTEGER) != null) {
            timeOutDt = p.getPersistentDataContainer().get(plugin.stMetas.timeOut, PersistentDataType.INTEGER);
        } else {
            // The first read for a player writes 0, so the key exists afterwards; this call still
            // returns false.
            p.getPersistentDataContainer().set(plugin.stMetas.timeOut, PersistentDataType.INTEGER, 0);
        }
        if (timeOutDt == 1) {
            timeOut = true;
        }
        return timeOut;
    }

    /**
     * Active ou désactive le timeout de téléportation dans les metas
     * persistantes du joueur
     */
    public void pSetTimeOut(Player p, Boolean activate) {
        // Stored as 1 or 0, the two values GetTimeOut reads as true and false.
        if (activate) {
            p.getPersistentDataContainer().set(plugin.stMetas.timeOut, PersistentDataType.INTEGER, 1);
        } else {
            p.getPersistentDataContainer().set(plugin.stMetas.timeOut, PersistentDataType.INTEGER, 0);
        }
    }
//####################################################################################################################################
    /**
     * Retourne vrai si le joueur est en timeout ou sous l'effet de confusion.
     * Hors timeout, pose un timeout levé au bout de dix ticks.
     */
    public Boolean isStun(Player p) {
        // True in two cases: the timeout flag is already set, or the player has a confusion
        // effect, which EntityTeleportexe gives after each teleport.
        boolean stun = false;
        if (!GetTimeOut(p)) {
            for (PotionEffect effect : p.getActivePotionEffects()) {
                if (effect.getType().getName().equals("CONFUSION")) {
                    stun = true;
                }
            }
            if (stun) {
                p.sendMessage(ChatColor.GOLD + plugin.conf.MSG_CannotTeleport);
            }
            // Set on every call made outside the timeout, stunned or not, so calls within the next
            // 10 ticks all return true; for example, two uses in the same tick give false, then
            // true.
            pSetTimeOut(p, true);
            // 10 ticks is half a second at the normal 20 ticks per second; the task runs on the
            // main thread and clears the flag unconditionally.
            plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                pSetTimeOut(p, false);
            }, 10L);
        } else {
            stun = true;
        }
        return stun;
    }
//####################################################################################################################################
    /**
     * Téléporte les entités autour de getNear vers la destination de la rune.
     * p peut être null. mode : 1 potion jetable, 2 potion persistante,
     * 3 flèche, 4 potion, 5 redstone.
     */
    public void EntityTeleport(Player p, Entity getNear, ItemMeta itemCoord, boolean checkCost, int mode)  {
        Location dest  = null;
        // rune de mort : destination enregistrée dans les metas du joueur
        if (p != null) {
            // Death rune path: the held item has memory type 6, death runes are enabled and the
            // player has the permission. The destination then comes from the player's own
            // persistent data, not from itemCoord, and skips getSafeLocation.
            if ((plugin.stU.RuneHaveMemory(p.getInventory().getItemInMainHand()) == 6) && plugin.conf.ATR_EnableDeathRune
                && p.hasPermission("telecraft.player.deathrune.use")) {
                PersistentDataContainer runeItemContainer = p.getPersistentDataContainer();
                // Only the world key is tested; the three coordinate doubles are unboxed directly
                // once it exists.
                if (!runeItemContainer.has(plugin.stMetas.coordworld, PersistentDataType.STRING)) {
                    p.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_DeathLocationNotFound);
                    return;
                }
                double setX = runeItemContainer.get(plugin.stMetas.coordsX, PersistentDataType.DOUBLE);
                double setY = runeItemContainer.get(plugin.stMetas.coordsY, PersistentDataType.DOUBLE);
                double setZ = runeItemContainer.get(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE);
                String setWorld = runeItemContainer.get(plugin.stMetas.coordworld, PersistentDataType.STRING);
                dest = new Location(plugin.getServer().getWorld(setWorld), setX, setY, setZ);
            } else {
                // Other runes: the rune's stored coordinates are read and moved to a safe spot
                // when safe teleport is on.
                dest = getSafeLocation(this.TeleportLoc(itemCoord));
            }
        } else {
            // With no player, death-rune data cannot be read, so the rune coordinates are used.
            dest = getSafeLocation(this.TeleportLoc(itemCoord));
        }
        boolean checkValidate = false;
        Boolean doStrike = false;
        if (dest.getBlock() == null) {
            p.sendMessage(ChatColor.RED + "Location error");
            return;
        }
        boolean splashPotionMode = false;
        boolean lingeringMode = false;
        boolean arrowMode = false;
        boolean potionMode = false;
        boolean redStoneMode = false;
        // Modes other than 1 to 5 set no flag and are handled like a rune held by the player.
        switch (mode) {
            case 1: splashPotionMode = true;
                break;
            case 2: lingeringMode = true;
                break;
            case 3: arrowMode = true;
                break;
            case 4: potionMode = true;
                break;
            case 5: redStoneMode = true;
                break;
        }
        Location from;
        // Rune and arrow modes use p. The caster's cost is only checked here (apply false) and the
        // departure effects start from the caster; the real charge happens per entity in
        // EntityTeleportexe.
        if (!splashPotionMode && !lingeringMode && !potionMode && !redStoneMode) {
            checkValidate = RuneCost(p, false, checkCost);
            from = p.getLocation();
        } else {
            // Potion, lingering and redstone modes skip the caster cost check and play departure
            // effects at getNear.
            checkValidate = true;
            from = getNear.getLocation();
        }
        if (plugin.conf.StDebug) {
            plugin.getServer().getConsoleSender().sendMessage(
                "[Telecraft][Debug] getNear position : " + getNear.getLocation());
        }
        // entités déjà traitées
        Collection<Entity> entitieschecked = new ArrayList<>();
        // UUIDs already moved, shared with every EntityTeleportexe call, so a rider also found in
        // the nearby list is not moved or charged twice.
        List<UUID> uuids = new ArrayList<>();
        Collection<Entity> entities;
        // Splash and arrow each have their own radius and every other mode uses the general
        // teleport radius; the same radius bounds the caster test below.
        int radius;
        if (splashPotionMode) {
            radius = plugin.conf.ATR_SplashPotion_Radius;
        } else if (arrowMode) {
            radius = plugin.conf.ATR_Arrow_Radius;
        } else {
            radius = plugin.conf.ATR_Teleport_Radius;
        }
        // entités proches, sauf en mode potion (aucune) ou persistante (la cible seule)
        if (!lingeringMode) {
            // Lingering mode moves only getNear; potion mode starts empty, so only the player,
            // when in range, can be moved.
            if (!potionMode) {
                entities = getNear.getNearbyEntities(radius, radius, radius);
            } else {
                entities = new ArrayList<>();
            }
        } else {
            entities = new ArrayList<>();
            entities.add(getNear);
        }
        // ajout du joueur s'il est dans le rayon, sauf en mode flèche
        if (!arrowMode && p != null) {
            // The same-world test comes first because Location.distance throws across worlds.
            // getNearbyEntities is measured from getNear, so the caster is added here when within
            // radius; for example, with radius 5 a caster 4 blocks away is added.
            if( (Objects.equals(p.getLocation().getWorld(), getNear.getLocation().getWorld())) &&  (p.getLocation().distance(getNear.getLocation()) <= radius) ) { entities.add(p);}
        }
        // mode flèche : on ajoute l'entité touchée et on retire le tireur
        if (arrowMode) {
            // The hit entity is added explicitly, and the shooter is removed so they are not moved
            // by their own arrow.
            entities.add(getNear);
            if (plugin.conf.StDebug) {
                plugin.getServer().getConsoleSender().sendMessage(
                    "[Telecraft][Debug] tp near : removed player");
            }
            entities.remove(p);
        }
        boolean teleported;
        // Nothing moves if the caster cannot pay; RuneCost has already sent the message.
        if (checkValidate) {
            teleported = false;
            for (Entity entity : entities) {
                if (!entitieschecked.contains(entity)) {
                    if (plugin.conf.StDebug) {
                        plugin.getServer().getConsoleSender().sendMessage(
                            "[Telecraft][Debug] tp found entitie : " + entity.getName() );
                    }
                    entitieschecked.add(entity);
                    //vérification du type de téléportable
                    if ((entity instanceof Creature) && plugin.conf.ATR_TeleportMobs || entity instanceof Player) {
                        //cas des permissions
                        if (p != null) {
                            //cas du splash potion pour les permissions d´autres joueurs
                            if (splashPotionMode && entity instanceof Player) {
                                // Splash potions need a separate permission per target kind; a
                                // missing one skips only that entity and sends the message once
                                // for each such entity.
                                if (p.hasPermission("telecraft.player.splashpotion.player")) {
                                } else {
                                    p.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_NoPermsTPRune);
                                    continue;
                                }
                            }
                            //cas du splash potion pour les permissions de mobs
                            if (splashPotionMode && entity instanceof Creature) {
                                if (p.hasPermission("telecraft.player.splashpotion.mobs")) {
                                } else {
                                    p.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_NoPermsTPRune);
                                    continue;
                                }
                            }
                        }
                        // on descend les passagers et on les téléporte avec leur monture
                        if (entity.getPassengers().size() > 0) {
                            // The passenger list is read before eject, which empties it; the mount
                            // goes first, then each rider to the same destination.
                            List<Entity> riders = entity.getPassengers();
                            entity.eject();
                            // teleported records an attempt even when EntityTeleportexe refuses
                            // (cost unpaid or UUID already moved); doStrike records an actual
                            // move.
                            teleported = true;
                            doStrike |= EntityTeleportexe(entity, dest, uuids, checkCost);
                            for (Entity rider : riders) {
                                // doStrike stays true once any teleport went through, so the
                                // effects play whenever someone was moved.
                                doStrike |= EntityTeleportexe(rider, dest, uuids, checkCost);
                            }
                        } else {
                            teleported = true;
                            doStrike |= EntityTeleportexe(entity, dest, uuids, checkCost);
                        }
                    }
                }
            }
            // effets au départ et à l'arrivée
            if (doStrike) {
                // Departure effects play once at from, not at each moved entity;
                // strikeLightningEffect is visual only and deals no damage.
                from.getWorld().playSound(from, Sound.ENTITY_ENDERMAN_TELEPORT, 10, 0);
                from.getWorld().spawnParticle(Particle.PORTAL, from, 3);
                dest.getWorld().playSound(dest, Sound.ENTITY_ENDERMAN_TELEPORT, 10, 0);
                dest.getWorld().spawnParticle(Particle.PORTAL, dest, 10);
                dest.getWorld().strikeLightningEffect(dest);
            }
            // The cancel message is sent only when no qualifying entity was found and the mode is
            // a rune or a plain potion.
            if (!teleported) {
                if (!splashPotionMode && !arrowMode && !lingeringMode && !redStoneMode) {
                    p.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_CancelTeleport);
                }
            }
        }
    }

    /**
     * Téléporte une entité si son uuid n'est pas déjà dans la liste et si le
     * coût est payé, puis ajoute son uuid à la liste. Les joueurs reçoivent
     * un effet de confusion.
     */
    public Boolean EntityTeleportexe(Entity entity, Location dest, List<UUID> uuids, boolean checkcost) {
        boolean tpaccept = false;
        // Order matters: the UUID test comes first, so an entity that was already moved is not
        // charged again; RuneCost here applies the cost.
        if (!(uuids.contains(entity.getUniqueId())) && plugin.stU.RuneCost(entity, true, checkcost)) {
            Vector direction = entity.getLocation().getDirection();
            // dest is shared by all calls from one EntityTeleport, so each call overwrites its
            // facing with that of the entity about to move; entities keep the way they were
            // looking.
            dest.setDirection(direction);
            entity.teleport(dest, PlayerTeleportEvent.TeleportCause.PLUGIN);
            // Confusion lasts ATR_TeleportDelay_PLAYER ticks, and while it runs isStun reports the
            // player as stunned.
            if (entity instanceof Player) { ((Player) entity).addPotionEffect(
                new PotionEffect(PotionEffectType.CONFUSION, plugin.conf.ATR_TeleportDelay_PLAYER, 1));
            }
            // Added only after a successful teleport, so an entity refused for cost can be tried
            // again by a later call with the same list.
            uuids.add(entity.getUniqueId());
            tpaccept = true;
        }
        return tpaccept;
    }

    /**
     * Vérifie que les pieds sont praticables (hors lave, tapis acceptés),
     * que la tête est dans l'air et que le sol est solide.
     * Toujours vrai si la téléportation sûre est désactivée.
     */
    public boolean isSafeLocation(Location location) {
        // Feet is the block at the location, head the one above and ground the one below; all
        // checks use block positions, not exact coordinates.
        Block feet = location.getBlock();
        Block head = feet.getRelative(BlockFace.UP);
        Block ground = feet.getRelative(BlockFace.DOWN);
        if (plugin.conf.StDebug) {
            plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] head block :" + head.getType() );
        }
        if (plugin.conf.StDebug) {
            plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] feet block :" + feet.getType() );
        }
        if (plugin.conf.StDebug) {
            plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] ground block :" + ground.getType() );
        }
        boolean safeFeet = true;
        boolean safeHead = true;
        boolean safeGround = true;
        boolean safeAll = false;
        // With safe teleport off, every location counts as safe, so getSafeLocation returns its
        // input unchanged.
        if (plugin.conf.ATR_SafeTeleport) {
            if (feet.isPassable() && (feet.getType() != Material.LAVA) ) {
                if (plugin.conf.StDebug) {
                    plugin.getServer().getConsoleSender().sendMessage("ok feet passable");
                }
            } else {
                // Lava and other non-passable blocks fail here, except any material whose name
                // contains _CARPET.
                if (!feet.getType().toString().contains("_CARPET")) {
                   safeFeet = false;
                }
            }
            // Head must be air or cave air; any other block, even a passable one, fails.
            if (!(head.getType().isAir() || (head.getType() == Material.CAVE_AIR))) {
                safeHead = false;
            }
            // Ground must be solid, so standing over air, water or lava fails.
            if (!ground.getType().isSolid()) {
                safeGround = false;
            }
            if (safeHead && safeFeet && safeGround) {
                safeAll = true;
            }
        } else {
            safeAll = true;
        }
        return safeAll;
    }
    /**
     * Cherche une position sûre près de la destination : d'abord au-dessus du
     * bloc le plus haut, puis autour jusqu'à ATR_SafeTeleport_MaxBlockCheck
     * essais. Retourne la position d'origine (modifiée) si rien n'est sûr.
     */
    public Location getSafeLocation(Location location) {
        if (plugin.conf.StDebug) {
            plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] initial dest loc : " + location.toString());
        }
        // safeLocation is the caller's own Location object, so raising Y below changes the
        // caller's object too.
        Location safeLocation = location;
        boolean safe = false;
        int counter = 1;
        safe = isSafeLocation(safeLocation);
        if (!safe) {
            if (plugin.conf.StDebug) {
                    plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] teleportation is not safe get highter block");
            }
            double firstY = safeLocation.getY();
            // topY is one above the highest block in this column, the first block to stand in. The
            // location is only raised, never lowered; for example, Y 40 under a surface at 70
            // becomes 71.
            double topY = 1 + safeLocation.getWorld().getHighestBlockAt(safeLocation.getBlockX(), safeLocation.getBlockZ()).getY();
            if (firstY < topY) {
              safeLocation.setY(topY);
              safe = isSafeLocation(safeLocation);
            }
            if (!safe) {
                Location returnLoc = safeLocation;
            // Search ring: for each counter from 1 to MaxBlockCheck-1, the base is shifted +X, +Z,
            // -X, then -Z by counter blocks, and each candidate is raised to its column's top when
            // unsafe. A setting of 5 gives up to 16 candidates; with 1 or less the loop does not
            // run.
            int loopCheck = plugin.conf.ATR_SafeTeleport_MaxBlockCheck;
                while ( (!safe) && ( counter < loopCheck)) {
                    if (plugin.conf.StDebug) {
                        plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] test loc loop " + counter + " : " + returnLoc.toString());
                    }
                    // Each candidate is a clone of the base, so shifts never add up between tries.
                    Location tempLocation = safeLocation.clone();
                    tempLocation.setX( tempLocation.getX() + counter);
                    if (!isSafeLocation(tempLocation)) {
                        double tempFirstY = tempLocation.getY();
                        double tempTopY = 1 + tempLocation.getWorld().getHighestBlockAt(tempLocation.getBlockX(), tempLocation.getBlockZ()).getY();
                        if (tempFirstY < tempTopY) {
                            tempLocation.setY(tempTopY);
                            safe = isSafeLocation(tempLocation);
                        }
                    }else {
                        safe = true;
                    }
                    if (!safe) {
                            tempLocation = safeLocation.clone();
                            tempLocation.setZ(tempLocation.getZ() + counter);
                            if (!isSafeLocation(tempLocation)) {
                                double tempFirstY = tempLocation.getY();
                                double tempTopY = 1 + tempLocation.getWorld().getHighestBlockAt(tempLocation.getBlockX(), tempLocation.getBlockZ()).getY();
                                if (tempFirstY < tempTopY) {
                                    tempLocation.setY(tempTopY);
                                    safe = isSafeLocation(tempLocation);
                                }
                            }else {
                                safe = true;
                            }
                    }
                    if (!safe) {
                            tempLocation = safeLocation.clone();
                            tempLocation.setX(tempLocation.getX() - counter);
                            if (!isSafeLocation(tempLocation)) {
                                double tempFirstY = tempLocation.getY();
                                double tempTopY = 1 + tempLocation.getWorld().getHighestBlockAt(tempLocation.getBlockX(), tempLocation.getBlockZ()).getY();
                                if (tempFirstY < tempTopY) {
                                    tempLocation.setY(tempTopY);
                                    safe = isSafeLocation(tempLocation);
                                }
                            }else {
                                safe = true;
                            }
                            if (!safe) {
                                tempLocation = safeLocation.clone();
                                tempLocation.setZ(tempLocation.getZ() - counter);
                                if (!isSafeLocation(tempLocation)) {
                                    double tempFirstY = tempLocation.getY();
                                    double tempTopY = 1 + tempLocation.getWorld().getHighestBlockAt(tempLocation.getBlockX(), tempLocation.getBlockZ()).getY();
                                    if (tempFirstY < tempTopY) {
                                        tempLocation.setY(tempTopY);
                                        safe = isSafeLocation(tempLocation);
                                    }
                                }else {
                                    safe = true;
                                }
                            }
                    }
                    // Holds the last candidate tried in this round; once one is safe, the loop
                    // ends with it.
                    returnLoc = tempLocation;
                    counter ++;
                }
                // Rechecked outside the loop; when no candidate passed, the base location,
                // possibly already raised, is returned instead.
                safe = isSafeLocation(returnLoc);
                if (safe) {
                    safeLocation = returnLoc;
                }
            }
        }
        return safeLocation;
    }
//####################################################################################################################################
    /**
     * Vérifie le coût de téléportation d'un joueur (faim, expérience ou vie)
     * et le prélève si apply est vrai ; envoie un message si le coût ne peut
     * pas être payé
     */
    public boolean RuneCost(Entity entity, Boolean apply, boolean enable) {
        // Defaults to true: non-players, cost disabled in config, enable false, or an unknown cost
        // type all pass free.
        boolean tpok = true;
        if ((entity instanceof Player) && plugin.conf.ATR_CostToUse && enable) {
            Player p = (Player) entity;
            // nocost.all skips the cost everywhere, nocost.creative only in creative mode, since
            // && binds tighter than ||.
            if (p.hasPermission("telecraft.nocost.all")
                || p.hasPermission("telecraft.nocost.creative") && p.getGameMode() == GameMode.CREATIVE) {
                return true;
            }
            if (plugin.conf.ATR_CostToUseType.equals("HUNGER")) {
                // The amount is truncated to int for hunger and levels, so 2.7 becomes 2; food 10
                // with amount 4 leaves 6 and passes, while food 3 fails.
                int foodLevel = p.getFoodLevel() - (int) plugin.conf.ATR_CostToUseAmount;
                // Payable when the remainder stays at or above zero; apply false only checks, as
                // EntityTeleport does for the caster.
                if (p.getFoodLevel() >= foodLevel && foodLevel >= 0) {
                    if (apply) {
                        p.setFoodLevel(foodLevel);
                    }
                    tpok = true;
                } else {
                    tpok = false;
                    p.sendMessage(ChatColor.DARK_GRAY + plugin.conf.MSG_CostToUse);
                }
            } else if (plugin.conf.ATR_CostToUseType.equals("EXP")) {
                // Costs whole levels, not experience points; level 5 with amount 3 leaves 2.
                int expLevel = p.getLevel() - (int) plugin.conf.ATR_CostToUseAmount;
                if (p.getLevel() >= expLevel && expLevel >= 0) {
                    if (apply) {
                        p.setLevel(expLevel);
                    }
                    tpok = true;
                } else {
                    tpok = false;
                    p.sendMessage(ChatColor.DARK_GRAY + plugin.conf.MSG_CostToUse);
                }
            } else if (plugin.conf.ATR_CostToUseType.equals("LIFE")) {
                // Health keeps the fractional amount; for example, 20 health with amount 4 leaves
                // 16, set through setHealth.
                double healthLevel = p.getHealth() - plugin.conf.ATR_CostToUseAmount;
                if (p.getHealth() >= healthLevel && healthLevel >= 0) {
                    if (apply) {
                        p.setHealth(healthLevel);
                    }
                    tpok = true;
                } else {
                    tpok = false;
                    p.sendMessage(ChatColor.DARK_GRAY + plugin.conf.MSG_CostToUse);
                }
            }
        }
        return tpok;
    }

    // taille du coffre de rune : multiple de 9, au plus 54
    public int chestMaxSize() {
        // 54 is the fallback; for example, 27 is kept, while 30 or 63 give 54.
        int runeMaxSize = 54;
        // The size must be a multiple of 9 below 55, the row width and largest size of a chest
        // inventory; 0 also passes this test.
        if ((plugin.conf.ATR_ChestRuneSize%9 == 0) && (plugin.conf.ATR_ChestRuneSize < 55)) {
            runeMaxSize = plugin.conf.ATR_ChestRuneSize;
        }
        return runeMaxSize;
    }
}
