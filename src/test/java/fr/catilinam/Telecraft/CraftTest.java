/*
 * Checks each crafting and brewing recipe for runes on a test server. Each test asserts which
 * inputs yield which item, with its name, numeric memory state, stored coordinates and lore, and
 * which near-miss inputs yield nothing. A null result means the recipe was refused. Results are
 * item stacks, so the tests inspect their metadata directly. The memory states pinned here are 0
 * for blank, 2 for spawn, 3 for strange block, 4 for piece, 5 for potions and arrows, 6 for death
 * and 7 for chest.
 */
package main.java.fr.catilinam.Telecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CraftTest extends ServerTest {
    Player p;

    @BeforeEach
    void startServer() throws Exception {
        start();
        p = player(5, 64, 5);
    }

    /**
     * Colour codes are stripped so names compare as plain text.
     */
    static String name(ItemStack item) { return ChatColor.stripColor(item.getItemMeta().getDisplayName()); }

    static List<String> lore(ItemStack item) { return item.getItemMeta().getLore().stream().map(ChatColor::stripColor).toList(); }

    @Test
    void emeraldAboveEnderEyeMakesABlankStrangeRune() {
        // The emerald and the ender eye are the third and sixth grid arguments, one directly above
        // the other in a three-wide grid.
        ItemStack rune = craft(p, null, null, of(Material.EMERALD), null, null, of(Material.ENDER_EYE));
        assertEquals(Material.EMERALD, rune.getType());
        assertEquals("Strange Rune", name(rune));
        assertEquals(0, memory(rune));
        ItemMeta meta = rune.getItemMeta();
        // A hidden enchantment gives the item a glint without listing the enchantment.
        assertTrue(meta.hasEnchant(Enchantment.DURABILITY) && meta.hasItemFlag(ItemFlag.HIDE_ENCHANTS));
        assertEquals(List.of(ChatColor.MAGIC + "looseeverything"), meta.getLore());
        // The same shape with an already blank rune in place of the emerald is refused.
        assertNull(craft(p, blankRune(p), null, null, of(Material.ENDER_EYE)));
    }

    @Test
    void soulSandWipesARuneHoldingAPlace() {
        // A soul sand ring resets a rune holding a place to a blank, state-0 Strange Rune; a plain
        // emerald in the middle is refused.
        ItemStack wiped = ringed(p, Material.SOUL_SAND, remember(p));
        assertEquals("Strange Rune", name(wiped));
        assertEquals(0, memory(wiped));
        assertNull(ringed(p, Material.SOUL_SAND, of(Material.EMERALD)));
    }

    @Test
    void blankRuneAboveCompassRemembersTheWorldSpawn() {
        ItemStack rune = spawnRune(p);
        assertEquals("Spawn Rune", name(rune));
        assertEquals(2, memory(rune));
        // The spawn rune stores the world spawn, centred on its block at (0.5, 64, 0.5), along
        // with the world name.
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(coord(rune, "X"), coord(rune, "Y"), coord(rune, "Z")));
        assertEquals("world", place(rune));
        assertEquals(List.of("Memory ignited", "world Spawn"), lore(rune));
        // Only a blank rune works here: a plain emerald above a compass crafts nothing.
        assertNull(craft(p, of(Material.EMERALD), null, null, of(Material.COMPASS)));
    }

    @Test
    void blankRuneAboveBoneMakesADeathRuneOnlyWhenEnabled() throws Exception {
        // Death runes are refused until their flag is set, and the same craft then succeeds with
        // state 6.
        assertNull(craft(p, blankRune(p), null, null, of(Material.BONE)));
        setConfig("ATR_EnableDeathRune", true);
        ItemStack rune = craft(p, blankRune(p), null, null, of(Material.BONE));
        assertEquals("Death Rune", name(rune));
        assertEquals(6, memory(rune));
    }

    @Test
    void blankRuneAboveChestMakesAnEmptyChestRune() throws Exception {
        setConfig("ATR_EnableChestRune", true);
        ItemStack rune = craft(p, blankRune(p), null, null, of(Material.CHEST));
        assertEquals("Chest Rune", name(rune));
        assertEquals(7, memory(rune));
        assertEquals(List.of("Memory ignited", "0/54"), lore(rune));
        // A new chest rune already stores a full 54-slot array of nulls, matching its 0/54 lore.
        ItemStack[] stored = rune.getItemMeta().getPersistentDataContainer().get(key("stR_Inventory"), new PersistentChestContainer());
        assertEquals(54, stored.length);
        assertTrue(Arrays.stream(stored).allMatch(s -> s == null));
    }

    @Test
    void aRuneHoldingAPlaceAloneGivesNinePieces() {
        ItemStack rune = remember(p);
        // A lone rune holding a place splits into nine pieces that copy its coordinates, world and
        // lore.
        ItemStack pieces = craft(p, null, null, null, null, rune);
        assertEquals(Material.GHAST_TEAR, pieces.getType());
        assertEquals(9, pieces.getAmount());
        assertEquals("Piece of Rune", name(pieces));
        assertEquals(4, memory(pieces));
        assertEquals(List.of(5.0, 64.0, 5.0, "world"), List.of(coord(pieces, "X"), coord(pieces, "Y"), coord(pieces, "Z"), place(pieces)));
        assertEquals(lore(rune), lore(pieces));
        // A blank rune has no place to copy, so splitting it yields nothing.
        assertNull(craft(p, blankRune(p)));
    }

    @Test
    void aRuneHoldingAPlaceRingedByObsidianMakesAStrangeBlock() {
        ItemStack rune = remember(p);
        ItemStack block = ringed(p, Material.OBSIDIAN, rune);
        assertEquals(Material.OBSIDIAN, block.getType());
        assertEquals(1, block.getAmount());
        assertEquals("Strange Block", name(block));
        assertEquals(3, memory(block));
        assertEquals(List.of(5.0, 64.0, 5.0), List.of(coord(block, "X"), coord(block, "Y"), coord(block, "Z")));
        // The strange block gets a 36-character rune id of its own, different from the rune it was
        // made from.
        String id = block.getItemMeta().getPersistentDataContainer().get(key("stR_runeid"), PersistentDataType.STRING);
        assertNotEquals(rune.getItemMeta().getPersistentDataContainer().get(key("stR_runeid"), PersistentDataType.STRING), id);
        assertEquals(36, id.length());
        assertNull(ringed(p, Material.OBSIDIAN, of(Material.EMERALD)));
    }

    @Test
    void aRunePotionRingedByArrowsMakesAStrangeArrow() {
        ItemStack potion = runePotion(p, spawnRune(p));
        // An arrow ring around a rune potion yields one purple tipped arrow that copies the
        // potion's place and lore; a plain potion is refused.
        ItemStack arrow = ringed(p, Material.ARROW, potion);
        assertEquals(Material.TIPPED_ARROW, arrow.getType());
        assertEquals("Strange Arrow", name(arrow));
        assertEquals(5, memory(arrow));
        assertEquals(Color.PURPLE, ((PotionMeta) arrow.getItemMeta()).getColor());
        assertEquals(List.of(0.5, 64.0, 0.5, "world"), List.of(coord(arrow, "X"), coord(arrow, "Y"), coord(arrow, "Z"), place(arrow)));
        assertEquals(lore(potion), lore(arrow));
        assertNull(ringed(p, Material.ARROW, of(Material.POTION)));
    }

    @Test
    void brewingAPieceTurnsAwkwardPotionsIntoRunePotionsThenSplashThenLingering() {
        ItemStack piece = craft(p, spawnRune(p));
        ItemStack water = potion(PotionType.WATER);
        // The piece is the ingredient and the three bottles fill the stand; only the two AWKWARD
        // potions become rune potions, while the WATER bottle keeps an empty name and memory -1.
        BrewerInventory stand = brew(piece, potion(PotionType.AWKWARD), potion(PotionType.AWKWARD), water);
        for (int i = 0; i < 2; i++) {
            ItemStack rune = stand.getItem(i);
            PotionMeta meta = (PotionMeta) rune.getItemMeta();
            assertEquals("Rune Potion", name(rune));
            assertEquals(5, memory(rune));
            assertEquals(PotionType.INVISIBILITY, meta.getBasePotionData().getType());
            assertEquals(Color.PURPLE, meta.getColor());
            assertEquals(List.of(0.5, 64.0, 0.5, "world"), List.of(coord(rune, "X"), coord(rune, "Y"), coord(rune, "Z"), place(rune)));
            assertEquals(lore(piece), lore(rune));
        }
        assertEquals("", water.getItemMeta().getDisplayName());
        assertEquals(-1, memory(water));

        // Gunpowder and then dragon breath move the same potion to splash and then lingering,
        // keeping memory 5 and its place each time. The later asserts read splash itself, so they
        // rely on brewing changing that stack in place.
        brew(of(Material.GUNPOWDER), stand.getItem(0));
        ItemStack splash = stand.getItem(0);
        assertEquals(Material.SPLASH_POTION, splash.getType());
        assertEquals("Splash Rune Potion", name(splash));
        assertEquals(5, memory(splash));
        assertEquals(0.5, coord(splash, "X"));

        brew(of(Material.DRAGON_BREATH), splash);
        assertEquals(Material.LINGERING_POTION, splash.getType());
        assertEquals("Lingering Rune Potion", name(splash));
        assertEquals(5, memory(splash));
        assertEquals("world", place(splash));
    }
}
