// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.inventory;

import java.util.Iterator;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;

/** A crafting table's grid: slot 0 the result, slots 1 to 9 the grid, row by row. */
public class CraftingInventory extends Inventory {
    public CraftingInventory(Location location) { super(InventoryType.WORKBENCH, 10, "Crafting", location); }

    /** The result first, then the nine grid slots; each empty one is an AIR stack. */
    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = super.getContents();
        for (int i = 0; i < contents.length; i++) if (contents[i] == null) contents[i] = new ItemStack(Material.AIR);
        return contents;
    }

    public ItemStack getResult() { return getItem(0); }

    public void setResult(ItemStack result) { setItem(0, result); }

    /** Fills the grid, shows a copy of the result of the first registered recipe that fits, then fires PrepareItemCraftEvent. */
    public void setMatrix(ItemStack[] grid) {
        for (int i = 0; i < 9; i++) setItem(i + 1, i < grid.length ? grid[i] : null);
        ItemStack result = null;
        for (Iterator<Recipe> it = Bukkit.getServer().recipeIterator(); it.hasNext() && result == null; ) {
            ShapedRecipe recipe = (ShapedRecipe) it.next();
            if (recipe.fits(grid)) result = recipe.getResult().clone();
        }
        setResult(result);
        Bukkit.getServer().getPluginManager().callEvent(new PrepareItemCraftEvent(getViewers().get(0).getOpenInventory()));
    }
}
