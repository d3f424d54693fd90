// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] rows;

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public ItemStack getResult() { return result.clone(); }

    /**
     * Rows go unchecked here; Bukkit throws unless given one to three equal-length rows of one to
     * three characters.
     */
    public ShapedRecipe shape(String... rows) {
        this.rows = rows;
        return this;
    }

    /**
     * Bukkit throws for a key not in the shape; here any is kept.
     */
    public ShapedRecipe setIngredient(char key, Material material) {
        ingredients.put(key, material);
        return this;
    }

    /** True when the shape, placed somewhere in the 3x3 grid, matches it and every other slot is empty. */
    public boolean fits(ItemStack[] grid) {
        int height = rows.length, width = rows[0].length();
        for (int top = 0; top + height <= 3; top++) {
            for (int left = 0; left + width <= 3; left++) {
                if (fitsAt(grid, top, left)) return true;
            }
        }
        return false;
    }

    private boolean fitsAt(ItemStack[] grid, int top, int left) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                ItemStack s = r * 3 + c < grid.length ? grid[r * 3 + c] : null;
                Material have = s == null || s.getAmount() <= 0 ? Material.AIR : s.getType();
                boolean inShape = r >= top && r < top + rows.length && c >= left && c < left + rows[0].length();
                Material want = inShape ? ingredients.getOrDefault(rows[r - top].charAt(c - left), Material.AIR) : Material.AIR;
                if (have != want) return false;
            }
        }
        return true;
    }
}
