/*
 * Tests how rune potions and strange arrows move entities on a test server. Setup records a place
 * at D while the thrower stands there and makes a rune potion leading to D. It then moves the
 * thrower about seventy blocks away onto stone and clears their messages. Any later arrival at D
 * therefore comes from the item under test, and said() starts empty. Each test fires the Bukkit
 * events by hand and checks exact coordinate lists, along with cancellation, food, messages and
 * what is left in hand.
 */
package main.java.fr.catilinam.Telecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerPickupArrowEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PotionTest extends ServerTest {
    /**
     * The place recorded in setup, (100.5, 65.0, 100.5), held as a list so it can be compared with
     * position lists in assertions.
     */
    static final List<Double> D = List.of(100.5, 65.0, 100.5);
    Player thrower;
    /** A rune potion leading to D, above stone. */
    ItemStack potion;

    @BeforeEach
    void startServer() throws Exception {
        start();
        thrower = player(100.5, 65, 100.5);
        potion = runePotion(thrower, remember(thrower));
        // The stone at (30, 64, 30) gives the thrower ground far from every break point used
        // below.
        thrower.teleport(new Location(world, 30.5, 65, 30.5));
        set(Material.STONE, 30, 64, 30);
        thrower.getMessages().clear();
    }

    /**
     * Brews a copy so the shared potion field stays a drinkable rune potion; slot 0 of the stand
     * holds the splash result.
     */
    ItemStack splash() { return brew(of(Material.GUNPOWDER), potion.clone()).getItem(0); }

    /**
     * Spawns the projectile at height 65 over the given spot; passing a null shooter models a
     * potion that no player threw.
     */
    ThrownPotion thrown(ItemStack item, ProjectileSource by, double x, double z) {
        ThrownPotion thrown = world.spawn(new Location(world, x, 65, z), ThrownPotion.class);
        thrown.setItem(item);
        thrown.setShooter(by);
        return thrown;
    }

    @Test
    void drinkingARunePotionTakesOnlyTheDrinkerThereForFree() {
        Player p = player(0.5, 65, 0.5);
        Creature beside = zombie(1.5, 65, 0.5);
        p.getInventory().setItemInMainHand(potion);
        PlayerItemConsumeEvent drink = new PlayerItemConsumeEvent(p, potion, EquipmentSlot.HAND);
        fire(drink);
        // The drink event is cancelled, yet the hand ends with an empty glass bottle and the
        // drinker lands at D.
        assertTrue(drink.isCancelled());
        assertEquals(Material.GLASS_BOTTLE, p.getInventory().getItemInMainHand().getType());
        assertEquals(D, at(p));
        // The zombie one block away stays put and food stays at 20, so drinking moves only the
        // drinker and costs no hunger.
        assertEquals(List.of(1.5, 65.0, 0.5), at(beside));
        assertEquals(20, p.getFoodLevel());

        Player denied = player(3.5, 65, 3.5);
        denied.setPermission("telecraft.player.potion.use", false);
        denied.getInventory().setItemInMainHand(potion);
        fire(new PlayerItemConsumeEvent(denied, potion, EquipmentSlot.HAND));
        // Without the use permission the drinker gets a message, keeps the very same potion and
        // does not move.
        assertEquals(List.of("Nothing happens..."), said(denied));
        assertSame(potion, denied.getInventory().getItemInMainHand());
        assertEquals(List.of(3.5, 65.0, 3.5), at(denied));

        // drunk from the off hand, that hand keeps the bottle
        Player left = player(6.5, 65, 6.5);
        ItemStack stone = of(Material.STONE);
        left.getInventory().setItemInMainHand(stone);
        left.getInventory().setItem(EquipmentSlot.OFF_HAND, potion);
        fire(new PlayerItemConsumeEvent(left, potion, EquipmentSlot.OFF_HAND));
        // Drinking from the off hand puts the bottle in that hand and leaves the main-hand stone
        // untouched.
        assertSame(stone, left.getInventory().getItemInMainHand());
        assertEquals(Material.GLASS_BOTTLE, left.getInventory().getItemInOffHand().getType());
        assertEquals(D, at(left));
    }

    @Test
    void aSplashRunePotionTakesThoseItBreaksBeside() {
        ItemStack splash = splash();
        Creature zombie = zombie(1.5, 65, 0.5);
        Player other = player(-0.5, 65, 0.5);
        PotionSplashEvent e = new PotionSplashEvent(thrown(splash, thrower, 0.5, 0.5));
        fire(e);
        // Both entities beside the break point go to D, another player included, while the thrower
        // far away stays.
        assertTrue(e.isCancelled());
        assertEquals(D, at(zombie));
        assertEquals(D, at(other));
        assertEquals(List.of(30.5, 65.0, 30.5), at(thrower));
    }

    @Test
    void aSplashInAProtectedAreaMovesNobodyUnlessNoPlayerThrewIt() {
        protectBlocks();
        ItemStack splash = splash();
        Creature zombie = zombie(1.5, 65, 0.5);
        fire(new PotionSplashEvent(thrown(splash, thrower, 0.5, 0.5)));
        // In a protected area a player's splash moves nobody and tells the thrower why.
        assertEquals(List.of("Nothing happens, it's seem to be a protected area..."), said(thrower));
        assertEquals(List.of(1.5, 65.0, 0.5), at(zombie));

        // The same splash with no shooter is not held back by the protection and still moves the
        // zombie.
        PotionSplashEvent dispensed = new PotionSplashEvent(thrown(splash, null, 0.5, 0.5));
        fire(dispensed);
        assertTrue(dispensed.isCancelled());
        assertEquals(D, at(zombie));
    }

    @Test
    void aLingeringRunePotionsCloudTakesTheCreaturesItTouches() {
        ItemStack lingering = brew(of(Material.DRAGON_BREATH), splash()).getItem(0);
        ThrownPotion thrown = thrown(lingering, thrower, 0.5, 0.5);
        AreaEffectCloud cloud = world.spawn(new Location(world, 0.5, 65, 0.5), AreaEffectCloud.class);
        // The lingering splash is fired first, for the cloud it creates; the apply event then
        // names the creatures the cloud touches, and both go to D.
        fire(new LingeringPotionSplashEvent(thrown, cloud));
        Creature one = zombie(1.5, 65, 0.5), two = zombie(-1.5, 65, 0.5);
        AreaEffectCloudApplyEvent apply = new AreaEffectCloudApplyEvent(cloud, List.of(one, two));
        fire(apply);
        assertTrue(apply.isCancelled());
        assertEquals(D, at(one));
        assertEquals(D, at(two));
        assertEquals(List.of(30.5, 65.0, 30.5), at(thrower));
    }

    @Test
    void aStrangeArrowTakesTheCreatureItHitsAndComesBackWhenPickedUp() {
        ItemStack strangeArrow = ringed(thrower, Material.ARROW, potion);
        thrower.getInventory().addItem(strangeArrow);
        Arrow arrow = world.spawn(thrower.getLocation(), Arrow.class);
        arrow.setShooter(thrower);
        // The shoot event names the strange arrow as the item used; that is what marks this arrow
        // entity to take whatever it hits.
        fire(new EntityShootBowEvent(thrower, of(Material.BOW), strangeArrow, arrow));
        Creature zombie = zombie(20.5, 65, 30.5);
        fire(new ProjectileHitEvent(arrow, zombie, null));
        assertEquals(D, at(zombie));
        assertEquals(List.of(30.5, 65.0, 30.5), at(thrower));
        // The arrow's 6 damage is brought down to 0, so the hit only moves its target.
        EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(arrow, zombie, 6);
        fire(hit);
        assertEquals(0.0, hit.getDamage());

        Item lying = world.dropItem(arrow.getLocation(), of(Material.ARROW));
        // Picking the arrow up turns the lying plain arrow back into a strange arrow with memory 5
        // that leads to D.
        fire(new PlayerPickupArrowEvent(thrower, lying, arrow));
        assertEquals(5, memory(lying.getItemStack()));
        assertEquals(100.5, coord(lying.getItemStack(), "X"));

        Creature other = zombie(22.5, 65, 30.5);
        Arrow missed = world.spawn(thrower.getLocation(), Arrow.class);
        missed.setShooter(thrower);
        fire(new EntityShootBowEvent(thrower, of(Material.BOW), strangeArrow, missed));
        // A marked arrow that hits only a block takes nobody, so the nearby zombie stays.
        fire(new ProjectileHitEvent(missed, null, world.getBlockAt(22, 64, 30)));
        assertEquals(List.of(22.5, 65.0, 30.5), at(other));

        // a plain arrow shot while a strange one is carried teleports nobody
        Arrow plain = world.spawn(thrower.getLocation(), Arrow.class);
        plain.setShooter(thrower);
        // Carrying strange arrows is not enough: a plain arrow named in the shoot event moves
        // neither its target nor the shooter.
        fire(new EntityShootBowEvent(thrower, of(Material.BOW), of(Material.ARROW), plain));
        fire(new ProjectileHitEvent(plain, other, null));
        assertEquals(List.of(22.5, 65.0, 30.5), at(other));
        assertFalse(D.equals(at(thrower)));
    }
}
