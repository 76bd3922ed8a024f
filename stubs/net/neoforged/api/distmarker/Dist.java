// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.neoforged.api.distmarker;

/** Which side a game runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
