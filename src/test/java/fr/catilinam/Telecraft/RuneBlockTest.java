/*
 * Covers the rune block lifecycle on a test server. This includes placing a strange block, which
 * leaves obsidian topped by a floating rune item, and the entry written to the backup file. It
 * also covers delayed teleport by left click under blindness, locking by the owner's right click,
 * breaking the block back into parts, redstone triggering, and protection of the block and its
 * rune from world events. Setup records a place at (5, 64, 5), rings that rune with obsidian, then
 * moves the owner to (1.5, 65, 0.5) on stone and clears messages. Timings are checked by stepping
 * server ticks right around the 80-tick mark.
 */
package main.java.fr.catilinam.Telecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Creature;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RuneBlockTest extends ServerTest {
    Player owner;
    /** A strange block leading to (5, 64, 5), above stone. */
    ItemStack strangeBlock;

    @BeforeEach
    void startServer() throws Exception {
        start();
        owner = player(5, 64, 5);
        strangeBlock = ringed(owner, Material.OBSIDIAN, remember(owner));
        owner.teleport(new Location(world, 1.5, 65, 0.5));
        set(Material.STONE, 1, 64, 0);
        owner.getMessages().clear();
    }

    /**
     * Reads the owner id that the rune item stores as a string in its persistent data.
     */
    String owned(Item rune) { return rune.getItemStack().getItemMeta().getPersistentDataContainer().get(key("stR_owner"), PersistentDataType.STRING); }

    /**
     * Fires the event and reports whether any listener cancelled it.
     */
    boolean cancelled(Event e) {
        fire(e);
        return e.isCancelled();
    }

    @Test
    void placingAStrangeBlockMakesARuneBlockAndBacksItUp() throws Exception {
        Item rune = placeRuneBlock(owner, strangeBlock, 0, 64, 0);
        // The rune item floats centred one block above the obsidian at (0, 64, 0), that is at
        // (0.5, 65, 0.5).
        assertEquals(List.of(0.5, 65.0, 0.5), at(rune));
        assertEquals(3, memory(rune.getItemStack()));
        // Glowing, no gravity, the maximal pickup delay and the no_pickup mark together keep it
        // hovering in place and out of hands.
        assertTrue(rune.isGlowing());
        assertFalse(rune.hasGravity());
        assertEquals(Integer.MAX_VALUE, rune.getPickupDelay());
        assertTrue(rune.hasMetadata("no_pickup"));
        assertEquals(owner.getUniqueId().toString(), owned(rune));
        List<String> lore = rune.getItemStack().getItemMeta().getLore();
        assertEquals("LINKED RUNE", lore.get(0));
        assertEquals("X: 0 Y: 64 Z: 0", lore.get(3));

        // The backup entry is keyed by the item entity's UUID and holds the rune id, owner, block
        // position and world, and the destination; positions read back as doubles.
        YamlConfiguration backup = YamlConfiguration.loadConfiguration(dataFile("Strangeblocs_backup.yml"));
        ConfigurationSection entry = backup.getConfigurationSection(rune.getUniqueId().toString());
        assertEquals(rune.getItemStack().getItemMeta().getPersistentDataContainer().get(key("stR_runeid"), PersistentDataType.STRING), entry.getString("RUNE_ID"));
        assertEquals(owner.getUniqueId().toString(), entry.getString("OWNER"));
        assertEquals(List.of(0.0, 64.0, 0.0), List.of(entry.getDouble("BLOCK_X"), entry.getDouble("BLOCK_Y"), entry.getDouble("BLOCK_Z")));
        assertEquals(List.of("world", "world"), List.of(entry.getString("BLOCK_WORLD"), entry.getString("TO_WORLD")));
        assertEquals(List.of(5.0, 64.0, 5.0), List.of(entry.getDouble("TO_X"), entry.getDouble("TO_Y"), entry.getDouble("TO_Z")));

        // a state-3 emerald left-clicked on bare obsidian makes a rune block the same way
        Block bare = set(Material.OBSIDIAN, 3, 64, 0);
        // A state-3 item held in hand and left-clicked on bare obsidian is used up and turns that
        // obsidian into a rune block.
        owner.getInventory().setItemInMainHand(rune.getItemStack().clone());
        click(owner, Action.LEFT_CLICK_BLOCK, bare);
        assertEquals(Material.AIR, owner.getInventory().getItemInMainHand().getType());
        assertTrue(plugin.stBlock.IsStrangeBloc(bare));
    }

    @Test
    void placingIsRefusedUnderASolidBlockWithoutPermissionOrOnTopOfARuneBlock() throws Exception {
        set(Material.STONE, 0, 65, 0);
        assertNull(placeRuneBlock(owner, strangeBlock.clone(), 0, 64, 0));
        assertEquals(Material.AIR, world.getBlockAt(0, 64, 0).getType());

        Player denied = player(8.5, 65, 8.5);
        denied.setPermission("telecraft.player.block.place", false);
        // Without the place permission the player only gets a message.
        assertNull(placeRuneBlock(denied, strangeBlock.clone(), 10, 64, 0));
        assertEquals(List.of("Nothing happens..."), said(denied));

        placeRuneBlock(owner, strangeBlock.clone(), 20, 64, 0);
        // Placing any block into the space over a rune block is cancelled.
        assertTrue(cancelled(new BlockPlaceEvent(set(Material.DIRT, 20, 65, 0), of(Material.DIRT), owner)));
    }

    @Test
    void leftClickingARuneBlockTeleportsThoseNearItAfterEightyTicks() throws Exception {
        Item rune = placeRuneBlock(owner, strangeBlock, 0, 64, 0);
        Block block = world.getBlockAt(0, 64, 0);
        Creature near = zombie(-0.5, 65, 0.5);
        // The first click blinds the owner and starts an 80-tick countdown.
        assertTrue(click(owner, Action.LEFT_CLICK_BLOCK, block));
        assertTrue(owner.hasPotionEffect(PotionEffectType.BLINDNESS));
        server.tick(40);
        // A second click 40 ticks in does not restart the countdown: the owner is still in place
        // at tick 79 and leaves at tick 80.
        click(owner, Action.LEFT_CLICK_BLOCK, block);
        assertEquals(60, owner.getPotionEffect(PotionEffectType.BLINDNESS).getDuration());
        server.tick(39);
        assertEquals(List.of(1.5, 65.0, 0.5), at(owner));
        server.tick(1);
        // The owner and the zombie a block west of the obsidian both arrive at (5, 64, 5); the
        // owner pays 3 food (20 to 17) and loses the blindness, while the rune item stays on its
        // block.
        assertEquals(List.of(5.0, 64.0, 5.0), at(owner));
        assertEquals(List.of(5.0, 64.0, 5.0), at(near));
        assertEquals(17, owner.getFoodLevel());
        assertFalse(owner.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals(List.of(0.5, 65.0, 0.5), at(rune));
    }

    @Test
    void noTeleportWhenTheBlindnessIsTakenAwayOrNobodyIsClose() throws Exception {
        placeRuneBlock(owner, strangeBlock, 0, 64, 0);
        Block block = world.getBlockAt(0, 64, 0);
        click(owner, Action.LEFT_CLICK_BLOCK, block);
        server.tick(40);
        // Removing the blindness mid-countdown means the teleport never happens.
        owner.removePotionEffect(PotionEffectType.BLINDNESS);
        server.tick(40);
        assertEquals(List.of(1.5, 65.0, 0.5), at(owner));

        owner.teleport(new Location(world, 30.5, 65, 0.5));
        // A player four blocks east of the obsidian counts as not close, so their own click
        // teleports nobody and ends with the deactivation message.
        Player far = player(4.5, 65, 0.5);
        click(far, Action.LEFT_CLICK_BLOCK, block);
        server.tick(80);
        assertEquals(List.of(4.5, 65.0, 0.5), at(far));
        assertEquals(List.of("The rune is deactivated because there was no one close..."), said(far));
    }

    @Test
    void itsOwnerLocksAndUnlocksARuneBlockWithARightClick() throws Exception {
        Item rune = placeRuneBlock(owner, ringed(owner, Material.OBSIDIAN, spawnRune(owner)), 0, 64, 0);
        Block block = world.getBlockAt(0, 64, 0);
        assertEquals("Spawn Rune", rune.getCustomName());
        Player other = player(-1.5, 65, 0.5);
        // A right click by anyone but the owner leaves the lock state, shown by the glow,
        // unchanged.
        click(other, Action.RIGHT_CLICK_BLOCK, block);
        assertTrue(rune.isGlowing());

        click(owner, Action.RIGHT_CLICK_BLOCK, block);
        // The owner's right click locks the block: the glow stops and a later left click only
        // yields a message after 80 ticks.
        assertFalse(rune.isGlowing());
        click(owner, Action.LEFT_CLICK_BLOCK, block);
        server.tick(80);
        assertEquals(List.of(1.5, 65.0, 0.5), at(owner));
        assertEquals(List.of("Nothing happens..."), said(owner));

        // Unlocking restores the glow and recolours the name: WHITE after the first unlock,
        // DARK_AQUA after a further lock and unlock.
        click(owner, Action.RIGHT_CLICK_BLOCK, block);
        assertTrue(rune.isGlowing());
        assertEquals(ChatColor.WHITE + "Spawn Rune", rune.getCustomName());
        click(owner, Action.RIGHT_CLICK_BLOCK, block);
        click(owner, Action.RIGHT_CLICK_BLOCK, block);
        assertEquals(ChatColor.DARK_AQUA + "Spawn Rune", rune.getCustomName());
    }

    @Test
    void itsOwnerSneakingBreaksARuneBlockIntoARuneAndObsidian() throws Exception {
        Item rune = placeRuneBlock(owner, strangeBlock, 0, 64, 0);
        Block block = world.getBlockAt(0, 64, 0);
        // Breaking without sneaking fails and leaves the rune item in the world.
        assertFalse(owner.breakBlock(block));
        assertTrue(world.getEntities().contains(rune));

        owner.setSneaking(true);
        assertTrue(owner.breakBlock(block));
        assertEquals(Material.AIR, block.getType());
        assertFalse(world.getEntities().contains(rune));
        List<ItemStack> drops = world.getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).toList();
        // A sneaking owner's break clears the block and the rune item and drops two stacks: a
        // state-2 Strange Rune still holding (5, 64, 5), and eight obsidian.
        assertEquals(2, drops.size());
        ItemStack dropped = drops.get(0);
        assertEquals(List.of(Material.EMERALD, Material.OBSIDIAN), List.of(dropped.getType(), drops.get(1).getType()));
        assertEquals(2, memory(dropped));
        assertEquals("Strange Rune", dropped.getItemMeta().getDisplayName());
        assertEquals(List.of(5.0, 64.0, 5.0), List.of(coord(dropped, "X"), coord(dropped, "Y"), coord(dropped, "Z")));
        assertEquals(8, drops.get(1).getAmount());
    }

    @Test
    void aRisingRedstoneCurrentBesideARuneBlockTeleportsAtOnceThenRestsForTheDelay() throws Exception {
        setConfig("ATR_StrangeBlocRedstone", true);
        placeRuneBlock(owner, strangeBlock, 0, 64, 0);
        Block east = world.getBlockAt(1, 64, 0);
        // The falling edge 15 to 0 does nothing; the rising edge 0 to 15 teleports the owner at
        // once with no food cost.
        fire(new BlockRedstoneEvent(east, 15, 0));
        assertEquals(List.of(1.5, 65.0, 0.5), at(owner));
        fire(new BlockRedstoneEvent(east, 0, 15));
        assertEquals(List.of(5.0, 64.0, 5.0), at(owner));
        assertEquals(20, owner.getFoodLevel());

        Creature zombie = zombie(-0.5, 65, 0.5);
        // Forty ticks later a rising edge is ignored, but eighty ticks after the first it works
        // again, so the rest lasts more than 40 ticks and at most 80.
        server.tick(40);
        fire(new BlockRedstoneEvent(east, 0, 15));
        assertEquals(List.of(-0.5, 65.0, 0.5), at(zombie));
        server.tick(40);
        fire(new BlockRedstoneEvent(east, 0, 15));
        assertEquals(List.of(5.0, 64.0, 5.0), at(zombie));
    }

    @Test
    void redstoneTeleportsAfterTheDelayWithoutReverseThresholdAndNotAtAllWhenOff() throws Exception {
        placeRuneBlock(owner, strangeBlock, 0, 64, 0);
        Block east = world.getBlockAt(1, 64, 0);
        // With redstone off, which is the default, a rising edge moves nobody even after 100
        // ticks.
        fire(new BlockRedstoneEvent(east, 0, 15));
        server.tick(100);
        assertEquals(List.of(1.5, 65.0, 0.5), at(owner));

        setConfig("ATR_StrangeBlocRedstone", true);
        // With the reverse threshold off, the rising edge behaves like a left click: 79 ticks pass
        // without a move and the owner leaves at tick 80.
        setConfig("ATR_StrangeBlocRedstoneReverseThreshold", false);
        fire(new BlockRedstoneEvent(east, 0, 15));
        server.tick(79);
        assertEquals(List.of(1.5, 65.0, 0.5), at(owner));
        server.tick(1);
        assertEquals(List.of(5.0, 64.0, 5.0), at(owner));
    }

    @Test
    void pistonsFallingSandWaterBucketsPickupDespawnAndDamageCannotHarmARuneBlock() throws Exception {
        Item rune = placeRuneBlock(owner, strangeBlock, 0, 64, 0);
        Block block = world.getBlockAt(0, 64, 0);
        Block above = block.getRelative(BlockFace.UP);
        Block beside = world.getBlockAt(1, 65, 0);
        // A piston at (-1, 65, 0) extending east would push into the space above the rune block;
        // that push, sand landing there and water flowing in are all cancelled.
        assertTrue(cancelled(new BlockPistonExtendEvent(world.getBlockAt(-1, 65, 0), BlockFace.EAST)));
        assertTrue(cancelled(new EntityChangeBlockEvent(world.spawn(above.getLocation(), FallingBlock.class), above, Material.SAND)));
        Block overSource = set(Material.STONE, 1, 66, 0);
        assertTrue(cancelled(new BlockFromToEvent(beside, above)));
        // The cancelled flow leaves the stone placed above its source as it was.
        assertEquals(Material.STONE, overSource.getType());
        assertTrue(cancelled(new BlockPhysicsEvent(beside, Material.WATER)));
        assertTrue(cancelled(new BlockPhysicsEvent(beside, Material.LAVA)));
        // Emptying a bucket on the block is cancelled, and so are picking the rune up (even after
        // nudging it to (0.2, 65, 0.2)), despawning it and damaging it.
        assertTrue(cancelled(new PlayerBucketEmptyEvent(owner, block)));
        assertTrue(cancelled(new EntityPickupItemEvent(owner, rune)));
        rune.teleport(new Location(world, 0.2, 65, 0.2));
        assertTrue(cancelled(new EntityPickupItemEvent(owner, rune)));
        assertTrue(cancelled(new ItemDespawnEvent(rune)));
        assertTrue(cancelled(new EntityDamageEvent(rune, 4)));
        // Water physics away from any rune block, at (5, 65, 5), goes through.
        assertFalse(cancelled(new BlockPhysicsEvent(world.getBlockAt(5, 65, 5), Material.WATER)));

        // once its obsidian is gone, the rune may be picked up
        block.setType(Material.GRASS_BLOCK);
        // Once the obsidian below is replaced, the rune may be picked up and loses its no_pickup
        // mark.
        assertFalse(cancelled(new EntityPickupItemEvent(owner, rune)));
        assertFalse(rune.hasMetadata("no_pickup"));
    }
}
