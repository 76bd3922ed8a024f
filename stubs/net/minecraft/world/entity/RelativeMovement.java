// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

/** Which teleport coordinates are offsets from the current ones rather than absolute. */
public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
