// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.network.syncher;

/** Names the value type of a synced entity field; values are kept as plain objects in one JVM. */
public interface EntityDataSerializer<T> {
}
