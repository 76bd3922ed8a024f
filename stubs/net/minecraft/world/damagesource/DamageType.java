// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.damagesource;

/** A kind of damage, known by its message id. */
public record DamageType(String msgId) {
}
