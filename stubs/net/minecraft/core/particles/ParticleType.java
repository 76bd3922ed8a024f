// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.core.particles;

/** A registered kind of particle. */
public class ParticleType<T extends ParticleOptions> {
    /** The stand-in's particle engine has no particle limit to override, so the flag is not kept. */
    public ParticleType(boolean overrideLimiter) {
    }
}
