// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Event;

public class BlockPistonExtendEvent extends Event {
    private final Block block;
    private final BlockFace direction;

    public BlockPistonExtendEvent(Block block, BlockFace direction) { this.block = block; this.direction = direction; }

    public Block getBlock() { return block; }
    public BlockFace getDirection() { return direction; }
}
