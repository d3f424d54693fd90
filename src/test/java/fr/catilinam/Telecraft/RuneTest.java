/*
 * These tests cover the rune item from end to end: a sneaking right-click stores where the player
 * stands, and a left-click on the block underneath teleports the holder. They also check the
 * conditions that refuse a teleport, the cost charged for one, safe landing and the death rune.
 * Each test gets a fresh server from ServerTest, whose helpers craft items, fire events and read
 * back messages with the colours stripped.
 */
package main.java.fr.catilinam.Telecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RuneTest extends ServerTest {
    /** A rune holding (100.5, 65, 100.5), above stone. */
    ItemStack rune;

    @BeforeEach
    void startServer() throws Exception {
        start();
        // player() lays stone at the floored spot (100, 64, 100), and remember()
        // sneak-right-clicks that block. Every test therefore starts with one filled rune. The
        // same ItemStack is later put into several players' hands.
        rune = remember(player(100.5, 65, 100.5));
    }

    /** The player, not sneaking, left-clicks the block under it with that rune in hand. */
    void teleportWith(Player p, ItemStack held) {
        p.getInventory().setItemInMainHand(held);
        // The block below the player's feet is the stone that player() laid. The player is not
        // sneaking here, so this click is taken as a use of the rune, not a remember.
        click(p, Action.LEFT_CLICK_BLOCK, world.getBlockAt(p.getLocation()).getRelative(org.bukkit.block.BlockFace.DOWN));
    }

    @Test
    void aSneakingRightClickRemembersWhereThePlayerStands() {
        Player p = player(10.6, 65, -3.2);
        ItemStack blanks = blankRune(p);
        // A stack of three blank runes shows that only one is used. The other two stay in slot 0
        // as blanks with memory state 0. The remembered rune goes to the next slot with state 2.
        blanks.setAmount(3);
        p.getInventory().setItemInMainHand(blanks);
        p.setSneaking(true);
        click(p, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(10, 64, -4));
        assertEquals(2, p.getInventory().getItem(0).getAmount());
        assertEquals(0, memory(p.getInventory().getItem(0)));
        ItemStack remembered = p.getInventory().getItem(1);
        assertEquals(Material.EMERALD, remembered.getType());
        assertEquals(2, memory(remembered));
        // The stored coordinates are the exact doubles of the player's position, not block
        // coordinates.
        assertEquals(List.of(10.6, 65.0, -3.2, "world"), List.of(coord(remembered, "X"), coord(remembered, "Y"), coord(remembered, "Z"), place(remembered)));
        // Only the length of the id is checked. 36 characters is the length of a UUID in its
        // standard text form.
        assertEquals(36, remembered.getItemMeta().getPersistentDataContainer().get(key("stR_runeid"), PersistentDataType.STRING).length());
        // The lore rounds to the nearest block: 10.6 becomes 11 and -3.2 becomes -3. Flooring
        // would give -4.
        assertEquals(List.of("Memory ignited", "world", "X: 11 Y: 65 Z: -3"), remembered.getItemMeta().getLore());
        assertEquals(List.of("The rune will remember this place in his soul."), said(p));

        Player q = player(1, 65, 1);
        // A second player filling a fresh blank rune also gets state 2, so the memory state does
        // not depend on earlier runes.
        assertEquals(2, memory(remember(q)));
    }

    @Test
    void aRuneIsLeftAsItWasWhenItHoldsAPlaceTheAreaIsProtectedOrThePlayerMayNot() {
        Player p = player(3, 65, 3);
        p.setSneaking(true);
        p.getInventory().setItemInMainHand(rune);
        // The rune held here already has a place, so it keeps X 100.5 and the player is told it
        // has memorised a location.
        click(p, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(3, 64, 3));
        assertEquals(100.5, coord(p.getInventory().getItemInMainHand(), "X"));
        assertEquals(List.of("This rune have already memorised a location, if only i can make it forget..."), said(p));

        Player denied = player(6, 65, 6);
        denied.setPermission("telecraft.player.rune.use", false);
        remember(denied);
        assertEquals(0, memory(denied.getInventory().getItemInMainHand()));
        assertEquals(List.of("Nothing happens..."), said(denied));

        // From this point another listener cancels every BlockBreakEvent. The test expects the
        // protected-area message and a rune left at state 0.
        protectBlocks();
        Player guarded = player(9, 65, 9);
        remember(guarded);
        assertEquals(0, memory(guarded.getInventory().getItemInMainHand()));
        assertEquals(List.of("Nothing happens, it's seem to be a protected area..."), said(guarded));
    }

    @Test
    void aLeftClickTakesThePlayerAndTheCreaturesNearbyToTheRunesPlace() {
        Player p = player(0.5, 65, 0.5);
        p.teleport(new Location(world, 0.5, 65, 0.5, 90, 0));
        Creature near = zombie(1.5, 65, 0.5);
        near.teleport(new Location(world, 1.5, 65, 0.5, 180, 0));
        Creature far = zombie(10.5, 65, 0.5);
        teleportWith(p, rune);
        assertEquals(List.of(100.5, 65.0, 100.5), at(p));
        assertEquals(List.of(100.5, 65.0, 100.5), at(near));
        // Each entity keeps its own yaw after the move: 90 for the player and 180 for the zombie.
        assertEquals(90, p.getLocation().getYaw(), 0.001);
        assertEquals(180, near.getLocation().getYaw(), 0.001);
        assertEquals(List.of(10.5, 65.0, 0.5), at(far));
        // The default hunger cost is 3 levels: food drops from 20 to 17. Nausea is set to 200
        // ticks, which is 10 seconds at 20 ticks per second.
        assertEquals(17, p.getFoodLevel());
        assertEquals(200, p.getPotionEffect(PotionEffectType.CONFUSION).getDuration());
    }

    @Test
    void noTeleportFromABlankRuneOnAnEmptyStomachOrWhileNauseous() {
        Player blank = player(0.5, 65, 0.5);
        teleportWith(blank, blankRune(blank));
        assertEquals(List.of("This rune has nothing in mind."), said(blank));

        Player hungry = player(3.5, 65, 3.5);
        // A food level of 2 cannot pay the cost of 3, so neither the player nor the zombie 1 block
        // away is moved.
        hungry.setFoodLevel(2);
        Creature near = zombie(4.5, 65, 3.5);
        teleportWith(hungry, rune);
        assertEquals(List.of("it's imposible in this state..."), said(hungry));
        assertEquals(List.of(3.5, 65.0, 3.5), at(hungry));
        assertEquals(List.of(4.5, 65.0, 3.5), at(near));

        Player again = player(6.5, 65, 6.5);
        teleportWith(again, rune);
        // Only 11 of the 200 ticks of nausea have passed. The second use is refused while the
        // effect lasts.
        server.tick(11);
        // The player is moved back to the start, so the assertion at 118 shows that the refused
        // teleport left them there.
        again.teleport(new Location(world, 6.5, 65, 6.5));
        teleportWith(again, rune);
        assertEquals(List.of(6.5, 65.0, 6.5), at(again));
        assertEquals(List.of("I'll not support yet another teleportation..."), said(again));
    }

    @Test
    void theCostIsHungerLevelsOrHealthAndNothingForThoseExempted() throws Exception {
        Player free = player(0.5, 65, 0.5);
        // An op pays nothing. A creative player with telecraft.nocost.creative pays nothing and
        // still arrives, so food stays at 20 for both.
        free.setOp(true);
        teleportWith(free, rune);
        Player creative = player(3.5, 65, 3.5);
        creative.setPermission("telecraft.nocost.creative", true);
        creative.setGameMode(GameMode.CREATIVE);
        teleportWith(creative, rune);
        assertEquals(List.of(20, 20), List.of(free.getFoodLevel(), creative.getFoodLevel()));
        assertEquals(List.of(100.5, 65.0, 100.5), at(creative));

        setConfig("ATR_CostToUseType", "EXP");
        Player exp = player(6.5, 65, 6.5);
        exp.setLevel(5);
        teleportWith(exp, rune);
        assertEquals(List.of(2, 20), List.of(exp.getLevel(), exp.getFoodLevel()));

        setConfig("ATR_CostToUseType", "LIFE");
        Player life = player(9.5, 65, 9.5);
        teleportWith(life, rune);
        assertEquals(17.0, life.getHealth());
        assertEquals(List.of(100.5, 65.0, 100.5), at(life));
    }

    @Test
    void anUnsafePlaceIsMovedOnTopOrBesideUnlessSafeTeleportIsOffAndMobsStayWhenNotTeleported() throws Exception {
        set(Material.STONE, 100, 65, 100);
        set(Material.STONE, 100, 66, 100);
        // The two stone blocks fill the remembered spot and the block above it. Safe teleport
        // lifts the player to the first free height, 67.
        Player p = player(0.5, 65, 0.5);
        teleportWith(p, rune);
        assertEquals(List.of(100.5, 67.0, 100.5), at(p));

        // over lava, the first safe place beside it is taken: not east, but south
        ItemStack overLava = remember(player(200.5, 65, 200.5));
        set(Material.LAVA, 200, 64, 200);
        set(Material.LAVA, 201, 64, 200);
        set(Material.STONE, 200, 64, 201);
        set(Material.STONE, 201, 64, 201);
        Player r = player(6.5, 65, 6.5);
        teleportWith(r, overLava);
        assertEquals(List.of(200.5, 65.0, 201.5), at(r));

        // With safe teleport off, the player lands inside the stone at the exact stored spot. With
        // mob teleport off, the zombie 1 block away stays where it is.
        setConfig("ATR_SafeTeleport", false);
        setConfig("ATR_TeleportMobs", false);
        Player q = player(3.5, 65, 3.5);
        Creature near = zombie(4.5, 65, 3.5);
        teleportWith(q, rune);
        assertEquals(List.of(100.5, 65.0, 100.5), at(q));
        assertEquals(List.of(4.5, 65.0, 3.5), at(near));
    }

    @Test
    void aDeathRuneTakesThePlayerWhereItDied() throws Exception {
        // Enabling this option reloads the config, which registers the death_rune recipe.
        setConfig("ATR_EnableDeathRune", true);
        Player p = player(40, 70, -20);
        // The death event records the place in the player's persistent data, as StartupTest checks
        // through stR_coordworld.
        fire(new PlayerDeathEvent(p));
        p.teleport(new Location(world, 0.5, 65, 0.5));
        // A blank rune above a bone in the crafting grid gives the death rune.
        ItemStack deathRune = craft(p, blankRune(p), null, null, of(Material.BONE));
        teleportWith(p, deathRune);
        assertEquals(List.of(40.0, 70.0, -20.0), at(p));

        Player never = player(3.5, 65, 3.5);
        // A player with no recorded death is refused. No nausea is applied, because the effect
        // only comes with a teleport that goes ahead.
        teleportWith(never, deathRune);
        assertEquals(List.of("sorry,but i can't find where you're death."), said(never));
        assertEquals(List.of(3.5, 65.0, 3.5), at(never));
        assertNull(never.getPotionEffect(PotionEffectType.CONFUSION));
    }
}
