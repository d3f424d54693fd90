// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerBucketEmptyEvent extends Event {
    private final Player player;
    private final Block blockClicked;

    public PlayerBucketEmptyEvent(Player player, Block blockClicked) { this.player = player; this.blockClicked = blockClicked; }

    public Block getBlockClicked() { return blockClicked; }
}
