// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.entity.ai.navigation;

/** A mob's path. The stand-in's mobs walk straight at their target and plan no path, so there is nothing to stop. */
public class PathNavigation {
    public void stop() {
    }
}
