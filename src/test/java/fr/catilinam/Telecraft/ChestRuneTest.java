/*
 * Tests the chest rune end to end on a test server. It covers storing a chest's stacks into the
 * rune with a sneaking right click, filling a chest from it with a left click, opening its stacks
 * as an inventory, and keeping chest runes out of shulker boxes and rune inventories. Each test
 * starts with the player holding a fresh, empty chest rune and a chest standing two blocks east.
 * The helpers read the stacks and the counter that the rune item itself carries.
 */
package main.java.fr.catilinam.Telecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event.Result;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChestRuneTest extends ServerTest {
    Player p;
    ItemStack rune;
    Block chest;

    @BeforeEach
    void startServer() throws Exception {
        start();
        // Chest runes depend on this flag; the second test switches it off again to show that a
        // disabled rune moves nothing.
        setConfig("ATR_EnableChestRune", true);
        p = player(0.5, 65, 0.5);
        // The blank rune and the chest are the first and fourth grid arguments, one directly above
        // the other in a three-wide grid.
        rune = craft(p, blankRune(p), null, null, of(Material.CHEST));
        p.getInventory().setItemInMainHand(rune);
        chest = set(Material.CHEST, 2, 64, 0);
    }

    static Inventory inventory(Block b) { return ((InventoryHolder) b.getState()).getInventory(); }

    /**
     * Decodes the 54-slot array kept in the rune's persistent data and drops empty slots, so a
     * fresh rune gives an empty list and the order is slot order.
     */
    List<Material> stored(ItemStack r) {
        ItemStack[] content = r.getItemMeta().getPersistentDataContainer().get(key("stR_Inventory"), new PersistentChestContainer());
        return Arrays.stream(content).filter(Objects::nonNull).map(ItemStack::getType).toList();
    }

    static String counter(ItemStack r) { return ChatColor.stripColor(r.getItemMeta().getLore().get(1)); }

    /**
     * Sneaking turns the right click into a store; it is reset so later clicks in the same test
     * are plain ones.
     */
    void store(Block into) {
        p.setSneaking(true);
        click(p, Action.RIGHT_CLICK_BLOCK, into);
        p.setSneaking(false);
    }

    ItemStack otherChestRune() { return craft(p, blankRune(p), null, null, of(Material.CHEST)); }

    @Test
    void aSneakingRightClickStoresAChestsStacksInTheRune() {
        ItemStack other = otherChestRune();
        // Slot 2 holds another chest rune: the store takes only STONE and DIRT, leaves that rune
        // in place as the same object, and counts 2 of 54.
        inventory(chest).setContents(new ItemStack[] {of(Material.STONE), of(Material.DIRT), other});
        store(chest);
        assertEquals(List.of(Material.STONE, Material.DIRT), stored(rune));
        assertNull(inventory(chest).getItem(0));
        assertSame(other, inventory(chest).getItem(2));
        assertEquals("2/54", counter(rune));
        assertEquals("Chest Rune : 2/54", ChatColor.stripColor(rune.getItemMeta().getDisplayName()));
        assertEquals(List.of("2  stacks in memory"), said(p));
    }

    @Test
    void aFullRuneOrADisabledChestRuneMovesNothing() throws Exception {
        // Each round fills all 27 slots of the single chest with stone and stores them, so two
        // rounds bring the rune to exactly 54/54.
        for (int i = 0; i < 2; i++) {
            for (int s = 0; s < 27; s++) inventory(chest).setItem(s, of(Material.STONE));
            store(chest);
        }
        assertEquals("54/54", counter(rune));
        // Once the rune is full, a further store leaves this dirt in the chest and the last
        // message reports the full memory.
        inventory(chest).setItem(0, of(Material.DIRT));
        store(chest);
        assertEquals(Material.DIRT, inventory(chest).getItem(0).getType());
        assertEquals("memory full !", said(p).get(said(p).size() - 1));

        ItemStack empty = otherChestRune();
        p.getInventory().setItemInMainHand(empty);
        setConfig("ATR_EnableChestRune", false);
        store(chest);
        assertEquals(Material.DIRT, inventory(chest).getItem(0).getType());
        assertEquals(List.of(), stored(empty));
    }

    @Test
    void aLeftClickFillsAChestsEmptySlotsFromTheRuneButNotAFurnace() {
        inventory(chest).setContents(new ItemStack[] {of(Material.STONE), of(Material.DIRT)});
        store(chest);
        // The furnace has an inventory too, yet its three slots stay empty and the rune keeps both
        // stacks, so only chests are filled.
        Block furnace = set(Material.FURNACE, 4, 64, 0);
        click(p, Action.LEFT_CLICK_BLOCK, furnace);
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(inventory(furnace).getContents()));
        assertEquals("2/54", counter(rune));

        // An empty chest receives the stacks in stored order, STONE into slot 0 and DIRT into slot
        // 1, and the counter drops from 2/54 to 0/54.
        Block empty = set(Material.CHEST, 6, 64, 0);
        click(p, Action.LEFT_CLICK_BLOCK, empty);
        assertEquals(Material.STONE, inventory(empty).getItem(0).getType());
        assertEquals(Material.DIRT, inventory(empty).getItem(1).getType());
        assertEquals(List.of(), stored(rune));
        assertEquals("0/54", counter(rune));
        assertEquals("2  stacks removed fom rune", said(p).get(said(p).size() - 1));
    }

    /** A sneaking left click on dirt opens the rune's stacks. */
    InventoryView open() {
        p.setSneaking(true);
        // The dirt at (0, 64, 3) is not a container, so the sneaking left click opens the rune
        // instead.
        click(p, Action.LEFT_CLICK_BLOCK, set(Material.DIRT, 0, 64, 3));
        p.setSneaking(false);
        return p.getOpenInventory();
    }

    @Test
    void theRunesStacksOpenAsAnInventoryAndClosingItStoresWhatIsLeft() {
        inventory(chest).setContents(new ItemStack[] {of(Material.STONE), of(Material.DIRT)});
        store(chest);
        InventoryView view = open();
        assertEquals("Chest Rune", view.getTitle());
        Inventory top = view.getTopInventory();
        assertEquals(List.of(Material.STONE, Material.DIRT), Arrays.stream(top.getContents()).filter(Objects::nonNull).map(ItemStack::getType).toList());
        // The STONE stack is taken out and the view is closed, so only what remains is written
        // back: DIRT alone at 1/54.
        p.getInventory().addItem(top.getItem(0));
        top.setItem(0, null);
        p.closeInventory();
        assertEquals(List.of(Material.DIRT), stored(rune));
        assertEquals("1/54", counter(rune));
    }

    /**
     * Fires the event so the listeners can set its result, then returns DENY or DEFAULT.
     */
    Result result(InventoryEvent e) {
        fire(e);
        return e.getResult();
    }

    @Test
    void chestRunesCannotGoIntoAShulkerBoxOrARunesInventory() {
        ItemStack other = otherChestRune();
        // Slot 5 is a hotbar slot; the HOTBAR_SWAP checks below use button 5 to pull this rune
        // into the top inventory.
        p.getInventory().setItem(5, other);
        InventoryView shulker = p.openInventory(inventory(set(Material.SHULKER_BOX, 0, 64, 5)));
        // Placing, dragging, shift-moving or hotbar-swapping a chest rune into the box is denied,
        // while plain stone keeps DEFAULT.
        assertEquals(Result.DENY, result(new InventoryClickEvent(shulker, 0, InventoryAction.PLACE_ALL, other)));
        assertEquals(Result.DEFAULT, result(new InventoryClickEvent(shulker, 0, InventoryAction.PLACE_ALL, of(Material.STONE))));
        assertEquals(Result.DENY, result(new InventoryDragEvent(shulker, Map.of(0, other))));
        // Raw slot 27 + 5 lies past the shulker box's 27 top slots, so this shift-move starts in
        // the player's inventory; the rune view below uses 54 + 5 for the same reason.
        assertEquals(Result.DENY, result(new InventoryClickEvent(shulker, 27 + 5, InventoryAction.MOVE_TO_OTHER_INVENTORY, null)));
        assertEquals(Result.DENY, result(new InventoryClickEvent(shulker, 0, InventoryAction.HOTBAR_SWAP, null, 5)));
        p.closeInventory();

        InventoryView runeView = open();
        assertEquals(Result.DENY, result(new InventoryClickEvent(runeView, 0, InventoryAction.PLACE_ALL, other)));
        assertEquals(Result.DEFAULT, result(new InventoryClickEvent(runeView, 0, InventoryAction.PLACE_ALL, of(Material.STONE))));
        assertEquals(Result.DENY, result(new InventoryDragEvent(runeView, Map.of(0, other))));
        assertEquals(Result.DENY, result(new InventoryClickEvent(runeView, 54 + 5, InventoryAction.MOVE_TO_OTHER_INVENTORY, null)));
        assertEquals(Result.DENY, result(new InventoryClickEvent(runeView, 0, InventoryAction.HOTBAR_SWAP, null, 5)));

        // Without this permission even a plain STONE placement into the rune's inventory is
        // denied.
        p.setPermission("telecraft.player.chestrune.inv", false);
        assertEquals(Result.DENY, result(new InventoryClickEvent(runeView, 0, InventoryAction.PLACE_ALL, of(Material.STONE))));
    }
}
