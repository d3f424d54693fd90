// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
