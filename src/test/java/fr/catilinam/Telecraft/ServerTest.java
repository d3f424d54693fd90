package main.java.fr.catilinam.Telecraft;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the stand-in server in a fresh folder and enables the plug-in from its plugin.yml (in
 * target/classes), as the start does; players and the world then act through the server.
 */
abstract class ServerTest {
    @TempDir
    File folder;
    Server server;
    World world;
    Telecraft plugin;
    private int players;

    /** A new server in the folder with the plug-in loaded, not yet enabled. */
    Telecraft boot() throws Exception {
        server = new Server(folder);
        world = server.getWorld("world");
        plugin = (Telecraft) server.getPluginManager().loadPlugin(new File("target/classes"));
        return plugin;
    }

    Telecraft start() throws Exception {
        boot();
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    /** The backups written off the main thread are done before the folder goes. */
    @AfterEach
    void awaitBackups() throws Exception {
        if (server != null) server.getScheduler().awaitAsyncTasks();
    }

    File dataFile(String name) { return new File(folder, "plugins/Telecraft/" + name); }

    String read(String name) throws IOException { return Files.readString(dataFile(name).toPath()); }

    /** Sets one key of config.yml in the file, then reloads it through the console. */
    void setConfig(String key, Object value) throws IOException {
        File f = dataFile("config.yml");
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replaceAll("(?m)^" + key + ": .*$", key + ": " + value));
        console("runesreload");
    }

    void console(String line) { server.dispatchCommand(server.getConsoleSender(), line); }

    List<String> consoleSaid() { return server.getConsoleSender().getMessages().stream().map(ChatColor::stripColor).collect(Collectors.toList()); }

    static List<String> said(Player p) { return p.getMessages().stream().map(ChatColor::stripColor).collect(Collectors.toList()); }

    /** A player standing at that place, on a stone block, not op. */
    Player player(double x, double y, double z) {
        Player p = server.addPlayer("player" + ++players);
        p.teleport(new Location(world, x, y, z));
        set(Material.STONE, (int) Math.floor(x), (int) Math.floor(y) - 1, (int) Math.floor(z));
        return p;
    }

    static List<Double> at(Entity e) {
        Location l = e.getLocation();
        return List.of(l.getX(), l.getY(), l.getZ());
    }

    Creature zombie(double x, double y, double z) { return world.spawn(new Location(world, x, y, z), Creature.class); }

    /** Another plug-in that cancels every block break. */
    void protectBlocks() {
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(BlockBreakEvent e) { e.setCancelled(true); }
        }, plugin);
    }

    Block set(Material type, int x, int y, int z) {
        Block b = world.getBlockAt(x, y, z);
        b.setType(type);
        return b;
    }

    void fire(Event e) { server.getPluginManager().callEvent(e); }

    /** The player clicks the block with its main hand; true when the click was cancelled. */
    boolean click(Player p, Action action, Block b) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, action, b, EquipmentSlot.HAND);
        fire(e);
        return e.isCancelled();
    }

    /** The result the crafting table shows for that 3x3 grid, row by row. */
    ItemStack craft(Player p, ItemStack... grid) {
        CraftingInventory table = (CraftingInventory) p.openWorkbench(p.getLocation()).getTopInventory();
        table.setMatrix(grid);
        return table.getResult();
    }

    static ItemStack of(Material m) { return new ItemStack(m); }

    ItemStack blankRune(Player p) { return craft(p, of(Material.EMERALD), null, null, of(Material.ENDER_EYE)); }

    ItemStack spawnRune(Player p) { return craft(p, blankRune(p), null, null, of(Material.COMPASS)); }

    /** Eight stacks of that material around the centre one. */
    ItemStack ringed(Player p, Material ring, ItemStack centre) {
        ItemStack[] grid = new ItemStack[9];
        for (int i = 0; i < 9; i++) grid[i] = i == 4 ? centre : of(ring);
        return craft(p, grid);
    }

    /** A sneaking player right-clicks a block with one blank rune in hand: the rune remembers where the player stands. */
    ItemStack remember(Player p) {
        p.getInventory().setItemInMainHand(blankRune(p));
        p.setSneaking(true);
        click(p, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(p.getLocation()).getRelative(org.bukkit.block.BlockFace.DOWN));
        p.setSneaking(false);
        return p.getInventory().getItemInMainHand();
    }

    /** A brewing stand with these bottles and that ingredient brews. */
    BrewerInventory brew(ItemStack ingredient, ItemStack... bottles) {
        Block stand = set(Material.BREWING_STAND, 50, 64, 50);
        BrewerInventory inv = (BrewerInventory) ((InventoryHolder) stand.getState()).getInventory();
        for (int i = 0; i < bottles.length; i++) inv.setItem(i, bottles[i]);
        inv.setIngredient(ingredient);
        fire(new BrewEvent(stand, inv));
        return inv;
    }

    static ItemStack potion(PotionType type) {
        ItemStack potion = of(Material.POTION);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        meta.setBasePotionData(new PotionData(type));
        potion.setItemMeta(meta);
        return potion;
    }

    /** A rune potion brewed from a piece of the rune. */
    ItemStack runePotion(Player p, ItemStack rune) {
        ItemStack piece = craft(p, rune);
        return brew(piece, potion(PotionType.AWKWARD)).getItem(0);
    }

    /** The player places a strange block there, on air, as a server would: the block is set, then the event fired. */
    Item placeRuneBlock(Player p, ItemStack strangeBlock, int x, int y, int z) throws Exception {
        Block b = set(Material.OBSIDIAN, x, y, z);
        BlockPlaceEvent e = new BlockPlaceEvent(b, strangeBlock, p);
        fire(e);
        if (e.isCancelled()) b.setType(Material.AIR);
        server.getScheduler().awaitAsyncTasks();
        return (Item) plugin.stBlock.StrangeBlocItem(b);
    }

    int memory(ItemStack item) { return plugin.stU.RuneHaveMemory(item); }

    NamespacedKey key(String name) { return new NamespacedKey(plugin, name); }

    Double coord(ItemStack item, String axis) {
        return item.getItemMeta().getPersistentDataContainer().get(key("stR_coords" + axis), PersistentDataType.DOUBLE);
    }

    String place(ItemStack item) {
        return item.getItemMeta().getPersistentDataContainer().get(key("stR_coordworld"), PersistentDataType.STRING);
    }
}
