/*
 * These tests cover plug-in startup, using the base class's fresh server and data folder. They
 * check the console banner and strange-block check report, the config file written from the
 * ConfigUtils fields, and the registered recipes and listeners. They also cover French texts under
 * a French default locale, missing options written back, the reload, debug and clean commands, and
 * the check of backed-up rune blocks at enable. boot() on its own lets a test write the backup
 * file before the plug-in is enabled.
 */
package main.java.fr.catilinam.Telecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class StartupTest extends ServerTest {

    @Test
    void startWritesConfigAndBackupRegistersRecipesAndListeners() throws Exception {
        start();
        List<String> out = consoleSaid();
        assertEquals(List.of("#####################", "# rune-hub.example  #", "#####################"), out.subList(0, 3));
        // With no backup entries, every count in the strange-block report is 0.
        assertTrue(out.contains("[INFO][TeleCraft] finish to check StrangeBlocks : 0 OK | 0 FIXED | 0 REMOVED | 0 CLEANED"));
        assertTrue(read("config.yml").startsWith("# ATR_CostToUseType value can be : HUNGER / EXP / LIFE \n# REDSTONE CAN USE LARGE CPU RESSOURCES\n"));
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // Reflection checks every public ConfigUtils field named ATR_, MSG_ or NAME_ against the
        // file, so a new option without a written default fails here.
        for (Field f : ConfigUtils.class.getFields()) {
            if (f.getName().matches("(ATR|MSG|NAME)_.*")) assertNotNull(config.get(f.getName()), f.getName());
        }
        assertEquals("This rune has nothing in mind.", config.getString("MSG_EmptyRune"));
        assertTrue(dataFile("Strangeblocs_backup.yml").exists());
        // These six recipes are always registered. The death and chest rune recipes are absent
        // while their options are off by default.
        for (String r : List.of("strange_rune", "strange_block", "strange_rune_forget", "spawn_rune", "piece_Of_Rune", "strange_arrow")) {
            assertNotNull(server.getRecipe(key(r)), r);
        }
        assertNull(server.getRecipe(key("death_rune")));
        assertNull(server.getRecipe(key("chest_rune")));

        // both listeners answer: the craft listener clears a blank rune over an ender eye, the
        // rune listener remembers where a player died
        Player p = player(3, 64, 3);
        // A blank rune over an ender eye gives no result, which shows the craft listener is
        // active.
        assertNull(craft(p, blankRune(p), null, null, of(Material.ENDER_EYE)));
        fire(new PlayerDeathEvent(p));
        assertTrue(p.getPersistentDataContainer().has(key("stR_coordworld"), PersistentDataType.STRING));

        // a second start keeps a value edited in the file
        Files.writeString(dataFile("config.yml").toPath(), read("config.yml").replace("ATR_Teleport_Radius: 2", "ATR_Teleport_Radius: 5"));
        start();
        assertEquals(5, plugin.conf.ATR_Teleport_Radius);
        assertTrue(read("config.yml").contains("ATR_Teleport_Radius: 5"));
    }

    @Test
    void startWritesFrenchTextsUnderTheFrenchLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The locale is only changed for the start and is restored in finally, so later tests run
        // under the usual locale. The French texts end up both in the file and in the loaded name
        // fields.
        Locale.setDefault(Locale.FRANCE);
        try {
            start();
        } finally {
            Locale.setDefault(before);
        }
        assertTrue(read("config.yml").contains("MSG_EmptyRune: Cette rune n'a rien en tête."));
        assertEquals("Etrange Rune", plugin.conf.NAME_StrangeRune);
    }

    @Test
    void missingOptionsAreWrittenBackWithTheirDefaults() throws Exception {
        start();
        // Two lines are removed and the chest size is changed from 54 to 27. On restart each
        // missing key is logged as an error and written back with its default, while the edited 27
        // is kept.
        String edited = read("config.yml").replace("ATR_Teleport_Radius: 2\n", "").replace("MSG_EmptyRune: This rune has nothing in mind.\n", "")
            .replace("ATR_ChestRuneSize: 54", "ATR_ChestRuneSize: 27");
        Files.writeString(dataFile("config.yml").toPath(), edited);
        start();
        assertTrue(consoleSaid().contains("[ERROR][TeleCraft] config option missing :ATR_Teleport_Radius"));
        assertTrue(consoleSaid().contains("[ERROR][TeleCraft] config option missing :MSG_EmptyRune"));
        String config = read("config.yml");
        assertTrue(config.contains("ATR_Teleport_Radius: 2"));
        assertTrue(config.contains("MSG_EmptyRune: This rune has nothing in mind."));
        assertTrue(config.contains("ATR_ChestRuneSize: 27"));
        assertEquals(2, plugin.conf.ATR_Teleport_Radius);
        assertEquals(27, plugin.conf.ATR_ChestRuneSize);
    }

    @Test
    void reloadReadsTheFileAndRegistersTheRecipesAgain() throws Exception {
        start();
        // setConfig rewrites the key and runs runesreload. The death_rune recipe appears when the
        // option is on and is gone again once it is turned off.
        setConfig("ATR_EnableDeathRune", true);
        assertTrue(consoleSaid().contains("[TeleCraft] Configuration reloaded"));
        assertNotNull(server.getRecipe(key("death_rune")));
        setConfig("ATR_EnableDeathRune", false);
        assertNull(server.getRecipe(key("death_rune")));
    }

    @Test
    void debugCommandTurnsDebugOnThenOff() throws Exception {
        start();
        console("runesdebug");
        // Each toggle puts the same line on the console twice, so one ON and one OFF each count 2.
        assertEquals(2, Collections.frequency(consoleSaid(), "[TeleCraft] Debug ON"));
        assertTrue(plugin.conf.StDebug);
        console("runesdebug");
        assertEquals(2, Collections.frequency(consoleSaid(), "[TeleCraft] Debug OFF"));
        assertFalse(plugin.conf.StDebug);
    }

    @Test
    void cleanCommandRemovesStrangeBlocksAwayFromObsidian() throws Exception {
        start();
        Player admin = player(0, 64, 10);
        admin.setPermission("telecraft.admin.clean", true);
        // Eight obsidian around a spawn rune gives the strange block. Three copies are dropped
        // over grass, and one is placed at x 30, which leaves its item above the obsidian.
        ItemStack strangeBlock = ringed(admin, Material.OBSIDIAN, spawnRune(admin));
        for (int x = 20; x < 23; x++) {
            set(Material.GRASS_BLOCK, x, 64, 0);
            world.dropItem(new Location(world, x + 0.5, 65, 0.5), strangeBlock.clone());
        }
        Item rune = placeRuneBlock(admin, strangeBlock.clone(), 30, 64, 0);
        set(Material.OBSIDIAN, 40, 64, 0);
        // A state-3 item with an id of its own is moved onto the obsidian at x 40, so it lies over
        // obsidian without any placed block.
        Item onObsidian = runeItemAt(40, "lying");
        onObsidian.teleport(new Location(world, 40.2, 65, 0.2));

        Player other = player(0, 64, 12);
        // Without telecraft.admin.clean the command prints nothing, and all 5 items remain: the 3
        // over grass, the placed one and the lying one.
        server.dispatchCommand(other, "runesclean");
        assertEquals(List.of(), said(other));
        assertEquals(5, world.getEntities().stream().filter(e -> e instanceof Item).count());

        server.dispatchCommand(admin, "runesclean");
        // Only the 3 items over grass are removed. The placed rune item and the one over obsidian
        // remain, in that order.
        assertEquals(List.of("3 corrupted runes deleted"), said(admin));
        assertEquals(List.of(rune, onObsidian), world.getEntities().stream().filter(e -> e instanceof Item).toList());

        console("runesclean");
        assertTrue(consoleSaid().contains("It's a ingame command only !"));
    }

    @Test
    void startChecksEveryBackedUpRuneBlock() throws Exception {
        // The plug-in is loaded but not enabled, so the backup file and the items can be set up
        // before the check runs.
        boot();
        YamlConfiguration backup = new YamlConfiguration();
        String[] names = {"a", "b", "c", "d"};
        for (int i = 0; i < 4; i++) {
            set(i == 1 ? Material.GRASS_BLOCK : Material.OBSIDIAN, i * 10, 64, 0);
            ConfigurationSection s = backup.createSection(names[i]);
            s.set("RUNE_ID", "id-" + names[i]);
            s.set("OWNER", "owner");
            s.set("ALLOWED", "owner");
            s.set("DISPLAY_NAME", "Strange Rune");
            s.set("BLOCK_X", i * 10.0);
            s.set("BLOCK_Y", 64.0);
            s.set("BLOCK_Z", 0.0);
            s.set("BLOCK_WORLD", "world");
            s.set("TO_X", 100.5);
            s.set("TO_Y", 70.0);
            s.set("TO_Z", -8.5);
            s.set("TO_WORLD", "world");
        }
        // Section e names a world that does not exist and has no other keys.
        backup.createSection("e").set("BLOCK_WORLD", "gone");
        dataFile("").mkdirs();
        backup.save(dataFile("Strangeblocs_backup.yml"));
        Item c = runeItemAt(20, "id-c");
        runeItemAt(30, "another");

        server.getPluginManager().enablePlugin(plugin);
        assertTrue(consoleSaid().contains("[INFO][TeleCraft] finish to check StrangeBlocks : 1 OK | 1 FIXED | 1 REMOVED | 1 CLEANED"));
        // Section a had obsidian but no item, so an item is built from its backup entry: memory
        // state 3 with the TO_ coordinates.
        ItemStack rebuilt = ((Item) plugin.stBlock.StrangeBlocItem(world.getBlockAt(0, 64, 0))).getItemStack();
        assertEquals(3, memory(rebuilt));
        assertEquals(100.5, coord(rebuilt, "X"));
        assertEquals(-8.5, coord(rebuilt, "Z"));
        assertEquals("world", place(rebuilt));
        // spawnStrangeblocItem gives every rune block's item the linked-rune lore naming its block
        assertEquals(List.of("LINKED RUNE", "X: 0 Y: 64 Z: 0"), List.of(rebuilt.getItemMeta().getLore().get(0), rebuilt.getItemMeta().getLore().get(3)));
        // After the check the backup keeps a, c and e in that order, so b and d are the entries
        // dropped.
        assertEquals(List.of("a", "c", "e"), List.copyOf(YamlConfiguration.loadConfiguration(dataFile("Strangeblocs_backup.yml")).getKeys(false)));
        assertTrue(c.hasMetadata("no_pickup"));
    }

    /** A state-3 rune item with that id floating above the obsidian at (x, 64, 0). */
    private Item runeItemAt(int x, String id) {
        // The item carries only the memory state and the id, with none of the coordinates or lore
        // a remembered rune holds.
        NamespacedKey memory = key("stR_asMemory");
        ItemStack stack = of(Material.EMERALD);
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(memory, PersistentDataType.INTEGER, 3);
        meta.getPersistentDataContainer().set(key("stR_runeid"), PersistentDataType.STRING, id);
        stack.setItemMeta(meta);
        return world.dropItem(new Location(world, x + 0.5, 65, 0.5), stack);
    }
}
