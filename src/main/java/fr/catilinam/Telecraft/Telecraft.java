/*
 * Plugin entry point: its fields build one instance of each helper, all sharing this plugin, and
 * onEnable wires them up in order. The config loads first, then the persistent-data keys and
 * recipes; the two listeners are then registered, the backup file and rune blocks checked, and the
 * three command executors attached.
 */
package main.java.fr.catilinam.Telecraft;

import org.bukkit.ChatColor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Telecraft extends JavaPlugin implements Listener
{

    /**
     * Field initializers run before onEnable, so these helpers exist before the config and keys
     * are loaded.
     */
    public final ConfigUtils conf = new ConfigUtils(this);
    public final PersistantMetas stMetas = new PersistantMetas(this);
    public final StrangeRune stRune = new StrangeRune(this);
    public final StrangeBlock stBlock = new StrangeBlock(this);

    public final CraftRecipes stRecipes = new CraftRecipes(this);
    public final CraftListener craftlistener = new CraftListener(this);
    public final StrangeEvent strangeEvent = new StrangeEvent(this);
    public final BackupRunes backupRunes = new BackupRunes(this);
    public final StrangeUtils stU = new StrangeUtils(this);
    public final ChestRune stChest = new ChestRune(this);

    @Override
    public void onEnable() {
        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "#####################");
        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "# rune-hub.example  #");
        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "#####################");
        // A failed config load is only printed, and startup continues regardless.
        try {
            conf.initConfig();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        stMetas.InitPersistantMetas();
        stRecipes.registerRecipes();

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(craftlistener, this);
        pm.registerEvents(strangeEvent, this);
        backupRunes.checkBackupFile();

        backupRunes.CheckRunesBlocs();

        getCommand("runesclean").setExecutor(new CommandsClean(this));
        getCommand("runesreload").setExecutor(new CommandsReload(this));
        getCommand("runesdebug").setExecutor(new CommandsDebug(this));
    }

    @Override
    public void onDisable(){

    }
}
