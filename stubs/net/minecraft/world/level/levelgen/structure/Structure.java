// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level.levelgen.structure;

/** A worldgen structure (the registry of them is empty in the stand-in). */
public abstract class Structure {
}
