// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.block;

/** The state of a block that holds nothing. */
public class BlockState { }
