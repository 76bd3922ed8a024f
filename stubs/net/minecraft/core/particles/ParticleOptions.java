// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.core.particles;

/** What a particle is spawned with: its type and the type's settings. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
