// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class Player extends Entity implements CommandSender, ProjectileSource, InventoryHolder {
    private final String name;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(InventoryType.ENDER_CHEST, 27, "Ender Chest", null);
    private InventoryView view;
    private boolean op, sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20, level;
    private double health = 20;

    public Player(String name) { this.name = name; }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { messages.add(message); }

    /** Stand-in: what this player was sent, in order. */
    public List<String> getMessages() { return messages; }

    /** A node set for this player decides; otherwise the default plugin.yml declares; an undeclared node is op-only. */
    public boolean hasPermission(String node) {
        if (permissions.containsKey(node)) return permissions.get(node);
        String def = Bukkit.getServer().getPluginManager().getPermissionDefault(node);
        if (def == null || def.equals("op")) return op;
        if (def.equals("not op")) return !op;
        return def.equals("true");
    }

    /** Stand-in: grants or denies one node to this player. */
    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    public void setOp(boolean op) { this.op = op; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public double getHealth() { return health; }
    /**
     * No range check here; Bukkit throws IllegalArgumentException for health below 0 or above the
     * maximum.
     */
    public void setHealth(double health) { this.health = health; }

    public List<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public boolean addPotionEffect(PotionEffect effect) {
        // No EntityPotionEffectEvent fires when an effect is added, unlike Bukkit; here only
        // removal fires one.
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        PotionEffect old = effects.remove(type);
        if (old != null) Bukkit.getServer().getPluginManager().callEvent(new EntityPotionEffectEvent(this, old, null));
    }

    /** Stand-in: one tick passes for this player's effects; an effect that runs out ends. */
    public void tickEffects() {
        for (PotionEffect effect : getActivePotionEffects()) {
            if (effect.getDuration() <= 1) removePotionEffect(effect.getType());
            else effects.put(effect.getType(), new PotionEffect(effect.getType(), effect.getDuration() - 1, effect.getAmplifier()));
        }
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public Inventory getEnderChest() { return enderChest; }

    public InventoryView openInventory(Inventory top) {
        // Neither closes a view already open nor fires InventoryOpenEvent, as Bukkit does; an
        // earlier top inventory keeps this player among its viewers.
        view = new InventoryView(this, top, inventory);
        top.getViewers().add(this);
        return view;
    }

    public InventoryView openWorkbench(Location location) { return openInventory(new CraftingInventory(location)); }

    /**
     * Null when nothing is open; Bukkit instead gives the view of the player's own inventory.
     */
    public InventoryView getOpenInventory() { return view; }

    public void closeInventory() {
        if (view == null) return;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.getTopInventory().getViewers().remove(this);
        view = null;
    }

    /** Breaks the block as this player would: unless a listener cancels, it turns to air and drops its item if drops are on. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        Location at = block.getLocation();
        if (event.isDropItems()) block.getWorld().dropItem(at, new ItemStack(block.getType()));
        block.setType(org.bukkit.Material.AIR);
        return true;
    }
}
