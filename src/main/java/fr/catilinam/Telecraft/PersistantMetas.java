/*
 * Holds the NamespacedKeys the plugin uses for persistent data, covering coordinates, world, rune
 * identity, ownership, timeouts, redstone state and a stored inventory. Every field stays null
 * until InitPersistantMetas runs, so it must be called before any key is used.
 */
package main.java.fr.catilinam.Telecraft;

import org.bukkit.NamespacedKey;

public class PersistantMetas {

    Telecraft plugin;
    public NamespacedKey coordsX;
    public NamespacedKey coordsY;
    public NamespacedKey coordsZ;
    public NamespacedKey coordworld;
    public NamespacedKey isStrangeRune;
    public NamespacedKey hasMemory;
    public NamespacedKey isWaiting;
    public NamespacedKey runeid;
    public NamespacedKey timeOut;
    public NamespacedKey owner;
    public NamespacedKey allowed;
    public NamespacedKey powered;
    public NamespacedKey redstoneWaiting;
    public NamespacedKey storedInventory;
    public PersistantMetas(Telecraft instance){
        plugin = instance;
    }
    /**
     * The key strings, not the field names, identify stored values (hasMemory maps to
     * stR_asMemory), so changing a string would leave data saved under the old key unreadable.
     */
    public void InitPersistantMetas(){
        coordsX = new NamespacedKey(plugin,"stR_coordsX");
        coordsY = new NamespacedKey(plugin,"stR_coordsY");
        coordsZ = new NamespacedKey(plugin, "stR_coordsZ");
        coordworld = new NamespacedKey(plugin, "stR_coordworld");
        isStrangeRune = new NamespacedKey(plugin, "stR_isStrangeRune");
        hasMemory = new NamespacedKey(plugin, "stR_asMemory");
        isWaiting = new NamespacedKey(plugin, "stR_iswaiting");
        runeid = new NamespacedKey(plugin,"stR_runeid");
        timeOut = new NamespacedKey(plugin,"stR_timeOut");
        owner = new NamespacedKey(plugin,"stR_owner");
        allowed = new NamespacedKey(plugin,"stR_allowed");
        powered = new NamespacedKey(plugin,"stR_powered");
        redstoneWaiting = new NamespacedKey(plugin,"stR_RedstoneWaiting");
        storedInventory = new NamespacedKey(plugin,"stR_Inventory");
    }
}
