/*
 * Bukkit event handlers that guard and trigger the plugin's special items and blocks. Each handler
 * reaches config, messages and helpers through the shared plugin reference (stBlock, stU, stRune,
 * stChest, conf, stMetas). The integer from RuneHaveMemory picks the behaviour: 3 for emerald
 * runes placed as or dropped beside blocks, 5 for arrows and potions that call EntityTeleport, and
 * 7 for items kept out of shulker boxes and the chest-rune view. State passes between events
 * through entity metadata ("StrangeItem", "StrangeItemPlayer", "no_pickup") and persistent-data
 * keys on items and players. Because of this, the bow-shot handler must run before the hit, damage
 * and pickup handlers, and the lingering-splash handler before the cloud-apply handler. The
 * remaining handlers refuse pistons, falling blocks, fluids and buckets around blocks that
 * IsStrangeBloc accepts.
 */
package main.java.fr.catilinam.Telecraft;

import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerPickupArrowEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;

/**
 * Keeps no state of its own besides the plugin reference; everything that must last between events
 * is stored on entities, items or players.
 */
public class StrangeEvent implements Listener {

    /**
     * Set once by the constructor; every handler dereferences it, so the listener must be built
     * with a live plugin before it is registered.
     */
    Telecraft plugin;

    public StrangeEvent(Telecraft instance) {
        plugin = instance;
    }

    /**
     * When a player places a block right on top of a rune block the place
     * event is cancelled; placing a rune with memory state 3 spawns its rune block item
     */
    @EventHandler
    public final void onRuneBlocPlace(BlockPlaceEvent e) {
        // Both neighbours are looked up before the cancellation check; only the lower one decides
        // refusal, and the upper one is used for the state-3 case.
        Block blocUnder = e.getBlock().getRelative(BlockFace.DOWN, 1);
        Block blocUpper = e.getBlock().getRelative(BlockFace.UP, 1);
        // A placement already cancelled by an earlier handler is left alone, so no rune item is
        // spawned for a block that never appears.
        if (e.isCancelled()) {
            return;
        }
        if (plugin.stBlock.IsStrangeBloc(blocUnder)) {
            e.setCancelled(true);
        } else {
            // Only a held stack whose RuneHaveMemory is 3 goes further; any other block placed
            // beside a non-strange block is placed normally.
            if (plugin.stU.RuneHaveMemory(e.getItemInHand()) == 3) {
                // If the block above the new one is not passable, the placement is cancelled; a
                // console line is written only when StDebug is on.
                if (blocUpper.isPassable()) {
                    // Without telecraft.player.block.place the event is not cancelled, so the
                    // block is placed as a plain block, no item is spawned and the player gets
                    // MSG_NoPerms.
                    if (e.getPlayer().hasPermission("telecraft.player.block.place") && !e.isCancelled()) {
                        // The placed block, the held stack, the player's UUID as a string and true
                        // are passed on to spawnStrangeblocItem.
                        plugin.stBlock.spawnStrangeblocItem(e.getBlock(), e.getItemInHand(), e.getPlayer().getUniqueId().toString(),
                                true);
                    } else {
                        e.getPlayer().sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_NoPerms);
                    }
                } else {
                    if (plugin.conf.StDebug) {
                        plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] rune bloc place canceled : " + blocUpper.getType());
                    }
                    e.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public final void onPlayerInteractEvent(PlayerInteractEvent e) {
        Action action = e.getAction();
        Player player = e.getPlayer();
        EquipmentSlot CurHand = e.getHand();
        // When another handler has denied use of the clicked block, none of the rune actions run.
        if (e.useInteractedBlock() == Event.Result.DENY) {
            return;
        }
        // Only main-hand clicks act, because Bukkit fires this event once for each hand and each
        // click would otherwise be handled twice. Sneaking sets rune memory from the held item and
        // its hotbar slot; a plain right click goes to Lockmode on the clicked block.
        if (action == Action.RIGHT_CLICK_BLOCK && CurHand.equals(EquipmentSlot.HAND)) {
            if (player.isSneaking()) {
                plugin.stRune.StrangeRuneSetMemory(player.getInventory().getItemInMainHand(),
                        player.getInventory().getHeldItemSlot(), player, e.getClickedBlock());
            } else {
                plugin.stBlock.Lockmode(e.getClickedBlock(), player);
            }
        }
        if (action == Action.LEFT_CLICK_BLOCK && CurHand.equals(EquipmentSlot.HAND)) {
            // Left click with a state-3 emerald while standing turns plain obsidian into a strange
            // block; any other left click falls to the else branch.
            if (plugin.stU.RuneHaveMemory(player.getInventory().getItemInMainHand()) == 3
                    && player.getInventory().getItemInMainHand().getType() == Material.EMERALD && !player.isSneaking()) {
                // Obsidian that IsStrangeBloc already accepts is skipped, so a strange block
                // cannot be converted a second time.
                if (e.getClickedBlock().getType() == Material.OBSIDIAN
                        && !plugin.stBlock.IsStrangeBloc(e.getClickedBlock())) {
                    Block blocUpper = e.getClickedBlock().getRelative(BlockFace.UP, 1);
                    // isBreakable must accept the block for this player before anything changes;
                    // if it does not, the click passes with no message.
                    if (plugin.stU.isBreakable(e.getClickedBlock(), e.getPlayer())) {
                        if (blocUpper.isPassable()) {
                            if (player.hasPermission("telecraft.player.block.place")) {
                                plugin.stBlock.spawnStrangeblocItem(e.getClickedBlock(),
                                        player.getInventory().getItemInMainHand(), e.getPlayer().getUniqueId().toString(),
                                        true);
                                // The whole main-hand stack is replaced by air, not reduced by
                                // one, so holding 5 such emeralds leaves the hand empty.
                                player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                            } else {
                                player.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_NoPerms);
                            }
                        } else {
                            // A non-passable block above only logs under StDebug; unlike the place
                            // handler there is nothing to cancel here.
                            if (plugin.conf.StDebug) {
                                plugin.getServer().getConsoleSender().sendMessage("[Telecraft][Debug] rune bloc place canceled : " + blocUpper.getType());
                            }
                        }
                    }
                }
            } else {
                // A plain left click on a strange block runs RuneBlocEvent and cancels the
                // interaction. A sneaking click falls through to the chest and teleport calls
                // below.
                if (plugin.stBlock.IsStrangeBloc(e.getClickedBlock()) && !player.isSneaking()) {
                    plugin.stBlock.RuneBlocEvent(player, e.getClickedBlock());
                    e.setCancelled(true);
                } else {
                    // Both calls get the held item whatever its type, chest fill first and then
                    // teleport; this handler does no check of its own here.
                    plugin.stChest.FillChestContent(e.getClickedBlock(), player.getInventory().getItemInMainHand(), player);
                    plugin.stRune.RuneTeleport(player.getInventory().getItemInMainHand(), player);
                }
            }
        }
    }

    /**
     * Prevents picking up the item of a rune block; a rune item that no longer
     * belongs to a rune block loses its no_pickup mark
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void PlayerPickup(EntityPickupItemEvent e) {
        // Only dropped items carrying the no_pickup metadata are examined; every other pickup goes
        // through untouched.
        if (e.getItem().hasMetadata("no_pickup")) {
            ItemStack itemStack = e.getItem().getItemStack();
            if (plugin.stU.RuneHaveMemory(itemStack) == 3 && itemStack.getType() == Material.EMERALD) {
                if (plugin.stBlock.IsStrangeBlocItem(e.getItem())) {
                    // The pickup delay is set to the maximum and the age is reset to 1 tick, so
                    // the item stays put and its despawn countdown restarts at each attempt.
                    e.getItem().setPickupDelay(Integer.MAX_VALUE);
                    e.getItem().setTicksLived(1);
                    e.setCancelled(true);
                } else {
                    // Once IsStrangeBlocItem no longer matches, the mark is removed and the event
                    // is not cancelled, so this same pickup succeeds.
                    e.getItem().removeMetadata("no_pickup", plugin);
                }
            }
        }
    }

    @EventHandler
    public final void PLayerState(EntityPotionEffectEvent e) {
        // Fires whenever a player's blindness effect is removed, replaced or cleared (old effect
        // is blindness), whatever the cause.
        if (e.getEntity() instanceof Player) {
            if (e.getOldEffect() != null) {
                if (e.getOldEffect().getType().equals(PotionEffectType.BLINDNESS)) {
                    Player p = (Player) e.getEntity();
                    // The waiting flag is read first and cleared only if set, so a blindness
                    // change on a non-waiting player leaves stBlock untouched.
                    if (plugin.stBlock.pIsWaiting(p)) {
                        plugin.stBlock.pSetIsWaiting(p, false);
                    }
                }
            }
        }
    }

    /**
     * Cancel SPECIAL ITEM drag event inside SHULKER BOXES or RUNE CHEST inventory
     */
    @EventHandler
    public final void InventoryDrag(InventoryDragEvent e) {
        if (e.getView().getPlayer() instanceof Player) {
            // With no inventory there is nothing to protect, so the drag is allowed.
            if (e.getInventory() == null) {
                return;
            } else {
                Player p = (Player) e.getView().getPlayer();
                Inventory curInv = e.getInventory();
                boolean cancel = false;
                if (curInv.getType() == InventoryType.SHULKER_BOX) {
                    for (Map.Entry<Integer, ItemStack> entry : e.getNewItems().entrySet()) {
                        // Raw slots 0 to 26 are the box's own 27 slots. A drag over raw slot 30
                        // lands in the player's inventory and is not checked.
                        if (entry.getKey() < 27) {
                            ItemStack item = entry.getValue();

                            if (plugin.stU.RuneHaveMemory(item) == 7) {
                                cancel = true;
                            }
                        }
                    }
                    if (cancel) {
                        // DENY refuses the whole drag, including the parts that fall into allowed
                        // slots; the extinguish sound tells the player.
                        e.setResult(Event.Result.DENY);
                        p.getLocation().getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 1.0F,
                                1.05F);
                    }
                } else {
                    // Views titled NAME_ChestRune are judged by title alone. Raw slots below 54
                    // are the top inventory of a 54-slot view.
                    if (e.getView().getTitle().equals(plugin.conf.NAME_ChestRune)) {
                        if (p.hasPermission("telecraft.player.chestrune.inv")) {
                            for (Map.Entry<Integer, ItemStack> entry : e.getNewItems().entrySet()) {
                                if (entry.getKey() < 54) {
                                    ItemStack item = entry.getValue();
                                    if (plugin.stU.RuneHaveMemory(item) == 7) {
                                        cancel = true;
                                    }
                                }
                            }
                        } else {
                            // Without telecraft.player.chestrune.inv every drag in this view is
                            // refused, even one that only covers the player's own slots.
                            cancel = true;
                        }
                        if (cancel) {
                            e.setResult(Event.Result.DENY);
                            p.getLocation().getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 1.0F,
                                    1.05F);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancel SPECIAL ITEM click event inside SHULKER BOXES or RUNE CHEST inventory
     */
    @EventHandler
    public final void InventoryClickEvent(InventoryClickEvent e) {
        if (e.getView().getPlayer() instanceof Player) {
            if (e.getInventory() == null) {
                return;
            } else {
                Player p = (Player) e.getView().getPlayer();
                Inventory curInv = e.getInventory();
                // A number key swaps the item of that hotbar slot into the clicked slot.
                ItemStack hotbarItem = e.getHotbarButton() >= 0 ? p.getInventory().getItem(e.getHotbarButton()) : null;
                // State-7 runes may not enter a shulker box. A click inside the box is refused if
                // the cursor, the slot or the hotbar slot swapped in holds one, and a shift-click
                // from the player inventory is refused if the moved item is one.
                if (curInv.getType() == InventoryType.SHULKER_BOX && e.getClickedInventory() != null) {
                    // The slot item, the cursor item and the hotbar item are all checked, because
                    // any of them can end up in the box after the click.
                    ItemStack item = e.getCurrentItem();
                    ItemStack cursorItem = e.getCursor();
                    if (e.getClickedInventory().getType() == InventoryType.SHULKER_BOX) {
                        if (plugin.stU.RuneHaveMemory(cursorItem) == 7 || plugin.stU.RuneHaveMemory(item) == 7
                                || plugin.stU.RuneHaveMemory(hotbarItem) == 7) {
                            e.setResult(Event.Result.DENY);
                            p.getLocation().getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 1.0F,
                                    1.05F);
                        }
                    } else {
                        // A shift-click from the player's side sends the item into the box, so
                        // only that action needs the check here.
                        if (e.getClickedInventory().getType() == InventoryType.PLAYER
                                && e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                            if (plugin.stU.RuneHaveMemory(item) == 7) {
                                e.setResult(Event.Result.DENY);
                                p.getLocation().getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 1.0F,
                                        1.05F);
                            }
                        }
                    }
                }
                // This title check runs after the shulker check rather than instead of it, so one
                // click may be judged by both.
                if (e.getView().getTitle().equals(plugin.conf.NAME_ChestRune)) {

                    // When a state-7 item is involved, any click in the top inventory is refused.
                    // In the player's own inventory only a shift-click is refused, so runes can
                    // still be moved around there.
                    if (plugin.stU.RuneHaveMemory(e.getCurrentItem()) == 7
                            || plugin.stU.RuneHaveMemory(e.getCursor()) == 7
                            || plugin.stU.RuneHaveMemory(hotbarItem) == 7) {
                        if (e.getClickedInventory() == e.getView().getTopInventory()) {
                            e.setResult(Event.Result.DENY);
                            p.getLocation().getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 1.0F,
                                    1.05F);
                        } else {
                            if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                                e.setResult(Event.Result.DENY);
                                p.getLocation().getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 1.0F,
                                        1.05F);
                            }
                        }
                    } else {
                        // Without the permission the view becomes read-only: every top click is
                        // refused, and so is every shift-click from below, whatever the item.
                        if (!p.hasPermission("telecraft.player.chestrune.inv")) {
                            if (e.getClickedInventory() == e.getView().getTopInventory()) {
                                e.setResult(Event.Result.DENY);
                                p.getLocation().getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH,
                                        1.0F, 1.05F);
                            } else {
                                if (e.getAction()
                                        == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                                    e.setResult(Event.Result.DENY);
                                    p.getLocation().getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH,
                                            1.0F, 1.05F);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public final void InventoryCloseEvent(InventoryCloseEvent e) {
        if (e.getView().getTitle().equals(plugin.conf.NAME_ChestRune)
                && e.getPlayer() instanceof Player) {
            Player p = (Player) e.getPlayer();
            // The rune is read from the main hand at close time, and the top inventory's contents
            // (one entry per slot) go with it to RunChestInv.
            ItemStack rune = p.getInventory().getItemInMainHand();
            ItemStack[] VirtualRuneChest = e.getInventory().getContents();
            plugin.stChest.RunChestInv(rune, VirtualRuneChest, p);
        }
    }

    @EventHandler
    public void onShotStrangeArrow(EntityShootBowEvent e) {
        // Only Arrow projectiles are marked; a shot by a non-player entity is never marked.
        if (e.getProjectile() instanceof Arrow) {
            Arrow arrow = (Arrow) e.getProjectile();
            if (e.getEntity() instanceof Player) {
                // The arrow stack the bow uses is taken; when it is a state-5 tipped arrow, its
                // meta is kept on the projectile.
                ItemStack ArrowItem = e.getConsumable();
                if (plugin.stU.RuneHaveMemory(ArrowItem) == 5) {
                    // Bukkit metadata lives in memory only, so an arrow still in flight when the
                    // server stops loses its mark.
                    arrow.setMetadata("StrangeItem", new FixedMetadataValue(plugin, ArrowItem.getItemMeta()));
                }
            }
        }
    }

    @EventHandler
    public final void onStrangeArrowHit(ProjectileHitEvent e) {
        if (e.getEntity() instanceof Arrow) {
            // Only hits on creatures or players teleport; arrows hitting blocks or other entities
            // do nothing here.
            if (e.getHitEntity() instanceof Creature || e.getHitEntity() instanceof Player) {
                Arrow arrowgo = (Arrow) e.getEntity();
                Player p = null;
                if (arrowgo.hasMetadata("StrangeItem")) {
                    List<MetadataValue> metaDatas = arrowgo.getMetadata("StrangeItem");
                    for (MetadataValue metaData : metaDatas) {
                        // The stored meta is put back on a fresh tipped-arrow stack so that
                        // RuneHaveMemory can read it as it would a real item.
                        ItemStack originalarrow = new ItemStack(Material.TIPPED_ARROW);
                        originalarrow.setItemMeta((ItemMeta) metaData.value());
                        if (plugin.stU.RuneHaveMemory(originalarrow) == 5) {
                            if (e.getEntity().getShooter() instanceof Player) {
                                p = (Player) e.getEntity().getShooter();
                                // Shooter, hit entity, arrow meta, false and 3 go to
                                // EntityTeleport. Callers in this listener use 1 for splash, 2 for
                                // lingering, 3 for arrows, 4 for drinking and 5 for redstone.
                                plugin.stU.EntityTeleport(p, e.getHitEntity(), originalarrow.getItemMeta(), false, 3);
                            }
                            // The method returns after the first state-5 entry, so a hit teleports
                            // at most once, and returns even when the shooter is not a player.
                            return;
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public final void StrangeArrowDammage(EntityDamageByEntityEvent e) {
        // Damage already cancelled elsewhere stays cancelled; zeroing would change nothing.
        if (e.isCancelled()) {
            return;
        }

        if (e.getDamager() instanceof Arrow) {
            // With ATR_Arrow_Dammages off, marked arrows hit for 0 damage; the event is not
            // cancelled, only its damage is set.
            if (!plugin.conf.ATR_Arrow_Dammages) {
                Arrow arrowgo = (Arrow) e.getDamager();
                if (arrowgo.hasMetadata("StrangeItem")) {
                    e.setDamage(0.0);
                }
            }
        }
    }

    @EventHandler
    public final void PickStrangeArrow(PlayerPickupArrowEvent e) {
        if (e.getArrow() instanceof Arrow) {
            Arrow arrowgo = (Arrow) e.getArrow();
            if (e.getArrow().hasMetadata("StrangeItem")) {
                List<MetadataValue> metaDatas = arrowgo.getMetadata("StrangeItem");
                for (MetadataValue metaData : metaDatas) {
                    ItemStack originalarrow = new ItemStack(Material.TIPPED_ARROW);
                    originalarrow.setItemMeta((ItemMeta) metaData.value());
                    if (plugin.stU.RuneHaveMemory(originalarrow) == 5) {
                        // The picked-up item becomes a single tipped arrow carrying the stored
                        // meta, so the player gets the state-5 arrow back rather than whatever the
                        // grounded arrow would give. If several entries match, the last one wins.
                        e.getItem().setItemStack(originalarrow);
                    }
                }
            }
        }
    }

    @EventHandler
    public final void onSplahPotionEvent(PotionSplashEvent e) {
        if (e.isCancelled()) {
            return;
        }

        if (e.getPotion().getShooter() instanceof Player) {
            Player player = (Player) e.getPotion().getShooter();
            // The block at the potion's impact location is the one isBreakable judges.
            Block block = e.getEntity().getLocation().getBlock();

            if (plugin.stU.RuneHaveMemory(e.getEntity().getItem()) == 5) {
                // Refused only when both hold: the block is protected for this player and
                // ATR_SplashPotion_ProtectedArea is on. With the flag off, protection is ignored.
                if (!plugin.stU.isBreakable(block, player) && plugin.conf.ATR_SplashPotion_ProtectedArea) {
                    player.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_ProtectedArea);
                    return;
                } else {
                    if (player.hasPermission("telecraft.player.splashpotion.use")) {
                        // The thrown potion entity is the teleport target. Cancelling keeps the
                        // potion's normal effects off nearby entities.
                        plugin.stU.EntityTeleport(player, e.getEntity(), e.getEntity().getItem().getItemMeta(), false,
                                1);
                        e.setCancelled(true);
                    } else {
                        player.sendMessage(ChatColor.DARK_PURPLE + "check nok");
                        player.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_NoPerms);
                    }
                }
            }
        } else {
            // Potions not thrown by a player, for example by a dispenser, teleport with a null
            // player and need no permission.
            if (plugin.stU.RuneHaveMemory(e.getEntity().getItem()) == 5) {
                plugin.stU.EntityTeleport(null, e.getEntity(), e.getEntity().getItem().getItemMeta(), false, 1);
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onLingeringSplash(LingeringPotionSplashEvent e) {
        if (e.isCancelled()) {
            return;
        }

        AreaEffectCloud cloud = e.getAreaEffectCloud();
        ThrownPotion potion = e.getEntity();

        // The splash itself is left alone. The cloud carries the potion meta and shooter as
        // metadata so that the later apply event can find them.
        if (plugin.stU.RuneHaveMemory(potion.getItem()) == 5) {
            if (potion.getShooter() instanceof Player) {
                cloud.setMetadata("StrangeItem", new FixedMetadataValue(plugin, potion.getItem().getItemMeta()));
                cloud.setMetadata("StrangeItemPlayer", new FixedMetadataValue(plugin, potion.getShooter()));
            } else {
                cloud.setMetadata("StrangeItem", new FixedMetadataValue(plugin, potion.getItem().getItemMeta()));
                // A non-player shooter is stored as null, which is the player the apply handler
                // later passes on.
                cloud.setMetadata("StrangeItemPlayer", new FixedMetadataValue(plugin, null));
            }
        }
    }

    @EventHandler
    public void lingeringevent(AreaEffectCloudApplyEvent e) {
        if (e.isCancelled()) {
            return;
        }

        AreaEffectCloud cloud = e.getEntity();
        if (cloud.hasMetadata("StrangeItem")) {
            List<MetadataValue> metaDatas = cloud.getMetadata("StrangeItem");
            List<MetadataValue> metaDatasPlayer = cloud.getMetadata("StrangeItemPlayer");
            Player p = null;
            // The last stored value wins; a null stored for a non-player shooter leaves p null.
            for (MetadataValue metaData : metaDatasPlayer) {
                p = (Player) metaData.value();
            }
            for (MetadataValue metaData : metaDatas) {
                ItemStack originalpotion = new ItemStack(Material.SPLASH_POTION);
                originalpotion.setItemMeta((ItemMeta) metaData.value());
                // EntityTeleport is called for each affected entity and is called again on every
                // later application of the same cloud.
                for (Entity entity : e.getAffectedEntities()) {
                    plugin.stU.EntityTeleport(p, entity, originalpotion.getItemMeta(), false, 2);
                }
            }
            // Cancelling the application keeps the potion's normal effects off the entities in the
            // cloud.
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void ConsumePotion(PlayerItemConsumeEvent e) {

        if (e.isCancelled()) {
            return;
        }

        Player p = e.getPlayer();
        if (plugin.stU.RuneHaveMemory(e.getItem()) == 5) {
            // Every state-5 consume is cancelled, even without permission or while stunned, so the
            // potion is never drunk normally.
            e.setCancelled(true);
            if (p.hasPermission("telecraft.player.potion.use")) {
                // While isStun is true nothing else happens and the potion stays in the hand
                // unused.
                if (!plugin.stU.isStun(p)) {
                    ItemStack emptypotion = new ItemStack(Material.GLASS_BOTTLE);
                    // The hand that drank is swapped to an empty bottle by hand, because the
                    // cancelled consume never does it.
                    p.getInventory().setItem(e.getHand(), emptypotion);
                    // e.getItem() still holds the potion's meta after the hand was replaced, so
                    // the player teleports themself with argument 4.
                    plugin.stU.EntityTeleport(p, p, e.getItem().getItemMeta(), false, 4);
                }
            } else {
                p.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_NoPerms);
            }
        }
    }

    /**
     * Triggers a rune block when redstone next to it (or above it) gets powered
     */
    @EventHandler
    public final void RedEmit(BlockRedstoneEvent e) {
        if (plugin.conf.ATR_StrangeBlocRedstone) {
            Item rune;

            Block block = e.getBlock();
            // Of all BlockFace values only the four sides and UP are used, so a strange block is
            // found beside the changed redstone block or directly above it.
            for (BlockFace face : BlockFace.values()) {
                if (face == BlockFace.NORTH
                        || face == BlockFace.WEST
                        || face == BlockFace.EAST
                        || face == BlockFace.SOUTH
                        || face == BlockFace.UP) {

                    Block runeBlock = block.getRelative(face);
                    if (plugin.stBlock.IsStrangeBloc(runeBlock)) {
                        // The item entity that StrangeBlocItem returns for the block holds the
                        // powered and waiting flags.
                        rune = (Item) plugin.stBlock.StrangeBlocItem(runeBlock);

                        // powered defaults to 1 and is written as 1 when absent, so a new strange
                        // block reacts by default; any other stored value turns redstone off for
                        // it.
                        int powerstate = 1;
                        if (rune.getPersistentDataContainer().has(plugin.stMetas.powered, PersistentDataType.INTEGER)) {
                            powerstate = rune.getPersistentDataContainer().get(plugin.stMetas.powered, PersistentDataType.INTEGER);
                        } else {
                            //create
                            rune.getPersistentDataContainer().set(plugin.stMetas.powered, PersistentDataType.INTEGER, 1);
                        }

                        // redstoneWaiting is 1 while a trigger is pending and is set back to 0 by
                        // redstoneThreshold after the delay; pulses in between are ignored.
                        int runeBlockWaitState = 0;
                        if (rune.getPersistentDataContainer().has(plugin.stMetas.redstoneWaiting, PersistentDataType.INTEGER)) {
                            runeBlockWaitState = rune.getPersistentDataContainer().get(plugin.stMetas.redstoneWaiting, PersistentDataType.INTEGER);
                        }
                        plugin.getServer().getConsoleSender().sendMessage("");
                        if (powerstate == 1) {
                            if (runeBlockWaitState == 0) {
                                // From the side a rising or steady signal fires: 0→15 and 7→10
                                // trigger, 15→0 does not.
                                if (e.getNewCurrent() > 0 && e.getNewCurrent() >= e.getOldCurrent() && face!= BlockFace.UP) {
                                    rune.getPersistentDataContainer().set(plugin.stMetas.redstoneWaiting, PersistentDataType.INTEGER, 1);
                                    redstoneThreshold(rune);
                                }else{
                                    // From below, only a signal switching on from zero fires: 0→15
                                    // triggers, 5→15 does not.
                                    if(face== BlockFace.UP) {
                                        if (e.getOldCurrent() == 0) {
                                            rune.getPersistentDataContainer().set(plugin.stMetas.redstoneWaiting, PersistentDataType.INTEGER, 1);
                                            redstoneThreshold(rune);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void redstoneThreshold(Item rune) {
        // Particles play for the whole delay. With ReverseThreshold on, the teleport happens at
        // once and the delay only holds off the next trigger.
        plugin.stBlock.playparticle(rune, plugin.conf.ATR_TeleportDelay_REDSTONE);
        if (plugin.conf.ATR_StrangeBlocRedstoneReverseThreshold) {
            // The redstone cost setting goes in as the fourth argument, where the other callers
            // pass false.
            plugin.stU.EntityTeleport(null, rune, rune.getItemStack().getItemMeta(),
                    plugin.conf.ATR_StrangeBlocRedstoneCost, 5);
        }
        // The delay ATR_TeleportDelay_REDSTONE is in server ticks. The flag is read again when the
        // task runs, so changing it during the delay changes the outcome.
        plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            if (!plugin.conf.ATR_StrangeBlocRedstoneReverseThreshold) {
                plugin.stU.EntityTeleport(null, rune, rune.getItemStack().getItemMeta(),
                        plugin.conf.ATR_StrangeBlocRedstoneCost, 5);
            }
            // Clearing the waiting flag at the end of the task lets the next pulse trigger again.
            rune.getPersistentDataContainer().set(plugin.stMetas.redstoneWaiting, PersistentDataType.INTEGER, 0);
        }, plugin.conf.ATR_TeleportDelay_REDSTONE);
    }

    @EventHandler
    public final void PlayerDeathEvt(PlayerDeathEvent e) {
        Player p = e.getEntity();
        // The death location is written to the player's persistent data under the stMetas keys,
        // overwriting the previous death each time.
        p.getPersistentDataContainer().set(plugin.stMetas.coordsX, PersistentDataType.DOUBLE, p.getLocation().getX());
        p.getPersistentDataContainer().set(plugin.stMetas.coordsY, PersistentDataType.DOUBLE, p.getLocation().getY());
        p.getPersistentDataContainer().set(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE, p.getLocation().getZ());
        p.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, p.getLocation().getWorld().getName());
    }

    @EventHandler
    public final void BreakEvent(BlockBreakEvent e) {
        // Every block break goes to DestroyBlocEvent, cancelled or not; this handler does no check
        // of its own.
        plugin.stBlock.DestroyBlocEvent(e);
    }

    @EventHandler
    public final void onItemDespawn(ItemDespawnEvent e) {
        Item item = e.getEntity();
        ItemStack itemStack = item.getItemStack();
        // State-3 emeralds never despawn: each despawn is cancelled, their age is reset to 1 tick
        // and pickup is blocked.
        if (plugin.stU.RuneHaveMemory(itemStack) == 3 && itemStack.getType() == Material.EMERALD) {
            item.setTicksLived(1);
            item.setPickupDelay(Integer.MAX_VALUE);
            e.setCancelled(true);
        }

    }

    @EventHandler
    public final void onItemDammage(EntityDamageEvent e) {
        if (e.getEntity() instanceof Item) {
            Item item = (Item) e.getEntity();
            ItemStack itemStack = item.getItemStack();

            // Unlike despawn, damage protection checks only the state and not the material, so any
            // dropped state-3 item is spared from fire, lava or explosions.
            if (plugin.stU.RuneHaveMemory(itemStack) == 3) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public final void onpistonextend(BlockPistonExtendEvent e) {
        BlockFace direction = e.getDirection();
        // Only the block directly in front of the piston is checked. If the block under it is a
        // strange block, the whole extension is refused.
        Block blocFront = e.getBlock().getRelative(direction, 1);
        Block blocUnder = blocFront.getRelative(BlockFace.DOWN, 1);

        if (plugin.stBlock.IsStrangeBloc(blocUnder)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public final void onFallBlock(EntityChangeBlockEvent e) {
        Entity s = e.getEntity();
        if (s instanceof FallingBlock) {

            // getTo is the material the block becomes. When a falling block first leaves its place
            // it becomes AIR, so only a sand, gravel or anvil landing passes.
            if (e.getTo() != Material.SAND
                    && e.getTo() != Material.GRAVEL
                    && e.getTo() != Material.ANVIL) return;
            Block blocUnder = e.getBlock().getRelative(BlockFace.DOWN, 1);
            if (plugin.stBlock.IsStrangeBloc(blocUnder)) {
                //falling blocks may not land on top of a rune block
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public final void blocfromevent(BlockFromToEvent e) {
        // getToBlock is the block the liquid would flow into; the block under it is the one
        // checked.
        Block blocUnder = e.getToBlock().getRelative(BlockFace.DOWN);

        if (plugin.stBlock.IsStrangeBloc(blocUnder)) {
            e.setCancelled(true);
            // Flowing liquid above a rune block is stopped. The block above the rune block is also
            // set to AIR.
            blocUnder.getRelative(BlockFace.UP, 1).setType(Material.AIR);
        }
    }

    @EventHandler
    public final void blocphysicevent(BlockPhysicsEvent e) {
        // Only physics updates caused by water or lava are judged; any other change type passes.
        if (e.getChangedType() == Material.WATER || e.getChangedType() == Material.LAVA) {
            Block block = e.getBlock();
            Block blocDown = block.getRelative(BlockFace.DOWN, 1);
            Block blocUp = block.getRelative(BlockFace.UP, 1);
            // The block itself, the blocks below and above it, and the four blocks one step to the
            // side and one lower are checked. For (10,64,10) the east one is (11,63,10).
            Block blocNorth = block.getRelative(BlockFace.NORTH, 1).getRelative(BlockFace.DOWN, 1);
            Block blocSouth = block.getRelative(BlockFace.SOUTH, 1).getRelative(BlockFace.DOWN, 1);
            Block blocEst = block.getRelative(BlockFace.EAST, 1).getRelative(BlockFace.DOWN, 1);
            Block blocWest = block.getRelative(BlockFace.WEST, 1).getRelative(BlockFace.DOWN, 1);
            if (plugin.stBlock.IsStrangeBloc(block) || plugin.stBlock.IsStrangeBloc(blocDown)
                    || plugin.stBlock.IsStrangeBloc(blocUp) || plugin.stBlock.IsStrangeBloc(blocNorth)
                    || plugin.stBlock.IsStrangeBloc(blocSouth) || plugin.stBlock.IsStrangeBloc(blocEst)
                    || plugin.stBlock.IsStrangeBloc(blocWest)) {
                // Any strange block among these seven cancels the physics update.
                e.setCancelled(true);
            }

        }
    }

    /**
     * Prevents emptying a bucket on or next to a rune block
     */
    @EventHandler
    public final void EmptyBukketEvent(PlayerBucketEmptyEvent e) {
        // The clicked block is checked, plus the four blocks one step to the side and one lower.
        // For (5,70,5) the north one is (5,69,4); the block straight below is not checked.
        Block clickedblock = e.getBlockClicked();
        Block blocNorth = clickedblock.getRelative(BlockFace.NORTH, 1).getRelative(BlockFace.DOWN, 1);
        Block blocSouth = clickedblock.getRelative(BlockFace.SOUTH, 1).getRelative(BlockFace.DOWN, 1);
        Block blocEst = clickedblock.getRelative(BlockFace.EAST, 1).getRelative(BlockFace.DOWN, 1);
        Block blocWest = clickedblock.getRelative(BlockFace.WEST, 1).getRelative(BlockFace.DOWN, 1);

        if (plugin.stBlock.IsStrangeBloc(clickedblock) || plugin.stBlock.IsStrangeBloc(blocNorth)
                || plugin.stBlock.IsStrangeBloc(blocSouth) || plugin.stBlock.IsStrangeBloc(blocEst)
                || plugin.stBlock.IsStrangeBloc(blocWest)) {
            // A match cancels the event, so no liquid is placed and the bucket stays full.
            e.setCancelled(true);
        }
    }

}
