// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.core;

/** Access to registries while saving and loading data. */
public interface HolderLookup {
    interface Provider {
    }
}
