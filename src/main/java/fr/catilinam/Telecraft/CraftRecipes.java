/*
 * Builds the plugin's custom crafting recipes and registers them with the server. Each builder
 * creates a result ItemStack, decorates it through the plugin's stRune or stBlock helper and the
 * configured names in conf, then wraps it in a ShapedRecipe under a fixed NamespacedKey.
 * registerRecipes first removes every key through removerecipes, then adds six recipes
 * unconditionally and two more only when their config flags are enabled. The key strings in the
 * builders and in removerecipes must stay identical, or a stale recipe survives re-registration.
 */
package main.java.fr.catilinam.Telecraft;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftRecipes {

    /**
     * Plugin instance supplying the server, the rune and block helpers and the loaded config;
     * every builder dereferences it.
     */
    Telecraft plugin;
    public CraftRecipes(Telecraft instance){
        plugin = instance;
    }
    /**
     * One emerald stacked above one eye of ender yields one emerald marked by the rune helper,
     * with no custom name set here.
     */
    private final Recipe StrangeRune() {
        ItemStack item = new ItemStack(Material.EMERALD);
        plugin.stRune.StrangeRuneSetMeta(item, true);
        NamespacedKey strange_rune = new NamespacedKey(plugin, "strange_rune");

        ShapedRecipe recipe = new ShapedRecipe(strange_rune, item);

        // Two-row, one-column pattern with E on top and Y beneath; the spawn, death and chest
        // runes reuse it and differ only in the Y ingredient.
        recipe.shape("E", "Y");

        recipe.setIngredient('E', Material.EMERALD);
        recipe.setIngredient('Y', Material.ENDER_EYE);

        return recipe;
    }

    private final Recipe SpawnRune() {
        ItemStack item = new ItemStack(Material.EMERALD);
        plugin.stRune.StrangeRuneSetMeta(item, true);
        // Meta is read after StrangeRuneSetMeta so the configured name goes on top of whatever
        // that call stored; setItemMeta writes the edited copy back, without which the name would
        // be lost.
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.conf.NAME_SpawnRune);
        item.setItemMeta(meta);
        NamespacedKey spawn_rune = new NamespacedKey(plugin, "spawn_rune");

        ShapedRecipe recipe = new ShapedRecipe(spawn_rune, item);

        recipe.shape("E", "Y");

        recipe.setIngredient('E', Material.EMERALD);
        recipe.setIngredient('Y', Material.COMPASS);

        return recipe;
    }

    private final Recipe DeathRune() {
        ItemStack item = new ItemStack(Material.EMERALD);
        plugin.stRune.StrangeRuneSetMeta(item, true);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.conf.NAME_DeathRune);
        item.setItemMeta(meta);
        NamespacedKey death_rune = new NamespacedKey(plugin, "death_rune");

        ShapedRecipe recipe = new ShapedRecipe(death_rune, item);

        recipe.shape("E", "Y");

        recipe.setIngredient('E', Material.EMERALD);
        recipe.setIngredient('Y', Material.BONE);

        return recipe;
    }

    private final Recipe ChestRune() {
        ItemStack item = new ItemStack(Material.EMERALD,1);
        plugin.stRune.StrangeRuneSetMeta(item, true);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.conf.NAME_ChestRune);
        item.setItemMeta(meta);
        NamespacedKey chest_rune = new NamespacedKey(plugin, "chest_rune");

        ShapedRecipe recipe = new ShapedRecipe(chest_rune, item);

        recipe.shape("E", "Y");

        recipe.setIngredient('E', Material.EMERALD);
        recipe.setIngredient('Y', Material.CHEST);

        return recipe;
    }

    /**
     * Eight obsidian ringing one emerald in a full 3x3 grid yield one obsidian decorated by the
     * block helper.
     */
    public final Recipe StrangeBlock() {
        ItemStack item = new ItemStack(Material.OBSIDIAN);
        plugin.stBlock.StrangeBlockSetMeta(item);
        NamespacedKey strange_bloc = new NamespacedKey(plugin, "strange_block");

        ShapedRecipe recipe = new ShapedRecipe(strange_bloc, item);

        recipe.shape("OOO", "OEO", "OOO");

        recipe.setIngredient('E', Material.EMERALD);
        recipe.setIngredient('O', Material.OBSIDIAN);

        return recipe;
    }

    /**
     * Same ring layout as StrangeBlock but with soul sand, producing an emerald marked by the rune
     * helper just as StrangeRune's result is.
     */
    public final Recipe WippedRune() {
        ItemStack item = new ItemStack(Material.EMERALD);
        plugin.stRune.StrangeRuneSetMeta(item, true);
        NamespacedKey strange_rune_forget = new NamespacedKey(plugin, "strange_rune_forget");

        ShapedRecipe recipe = new ShapedRecipe(strange_rune_forget, item);

        recipe.shape("OOO", "OEO", "OOO");

        recipe.setIngredient('E', Material.EMERALD);
        recipe.setIngredient('O', Material.SOUL_SAND);

        return recipe;
    }

    private final Recipe pieceOfRune() {
        // Amount 9 means one emerald placed alone crafts a stack of nine ghast tears, each
        // carrying the rune marking and the piece name.
        ItemStack item = new ItemStack(Material.GHAST_TEAR,9);
        plugin.stRune.StrangeRuneSetMeta(item, true);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.conf.NAME_PieceOfRune);
        item.setItemMeta(meta);
        NamespacedKey piece_Of_Rune = new NamespacedKey(plugin, "piece_Of_Rune");

        ShapedRecipe recipe = new ShapedRecipe(piece_Of_Rune, item);

        recipe.shape("E");

        recipe.setIngredient('E', Material.EMERALD);
        return recipe;
    }

    /**
     * Eight arrows around one potion give a single tipped arrow whose only change is the
     * configured display name.
     */
    private final Recipe StrangeArrow() {
        ItemStack item = new ItemStack(Material.TIPPED_ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.conf.NAME_StrangeArrow);
        item.setItemMeta(meta);
        NamespacedKey strange_arrow = new NamespacedKey(plugin, "strange_arrow");

        ShapedRecipe recipe = new ShapedRecipe(strange_arrow, item);

        recipe.shape("AAA", "APA", "AAA");

        recipe.setIngredient('P', Material.POTION);
        recipe.setIngredient('A', Material.ARROW);
        return recipe;
    }

    /**
     * Removes all eight keys whether or not their recipes were added, so a recipe disabled in
     * config since the last registration is cleared rather than left behind.
     */
    public void removerecipes(){
        plugin.getServer().removeRecipe(new NamespacedKey(plugin, "strange_rune"));
        plugin.getServer().removeRecipe(new NamespacedKey(plugin, "spawn_rune"));
        plugin.getServer().removeRecipe(new NamespacedKey(plugin, "death_rune"));
        plugin.getServer().removeRecipe(new NamespacedKey(plugin, "strange_block"));
        plugin.getServer().removeRecipe(new NamespacedKey(plugin, "strange_rune_forget"));
        plugin.getServer().removeRecipe(new NamespacedKey(plugin, "piece_Of_Rune"));
        plugin.getServer().removeRecipe(new NamespacedKey(plugin, "strange_arrow"));
        plugin.getServer().removeRecipe(new NamespacedKey(plugin, "chest_rune"));
    }

    public void registerRecipes() {
        // clear any previously registered versions before adding them again
        removerecipes();

        plugin.getServer().addRecipe(StrangeRune());

        plugin.getServer().addRecipe(StrangeBlock());

        plugin.getServer().addRecipe(WippedRune());

        plugin.getServer().addRecipe(SpawnRune());

        plugin.getServer().addRecipe(pieceOfRune());

        plugin.getServer().addRecipe(StrangeArrow());

        // With ATR_EnableDeathRune false, death_rune was already removed above and is simply not
        // re-added, so the recipe stays absent.
        if (plugin.conf.ATR_EnableDeathRune)
            plugin.getServer().addRecipe(DeathRune());

        if (plugin.conf.ATR_EnableChestRune)
            plugin.getServer().addRecipe(ChestRune());
    }
}
