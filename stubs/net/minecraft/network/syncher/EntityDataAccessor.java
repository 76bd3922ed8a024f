// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.network.syncher;

/** A synced field: its slot in the owner's value array and its value type. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
