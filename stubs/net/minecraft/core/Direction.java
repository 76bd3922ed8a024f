// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.core;

/** The six block faces. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
