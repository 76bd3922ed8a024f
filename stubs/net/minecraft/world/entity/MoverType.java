// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER
}
