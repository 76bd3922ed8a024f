// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

/** The running server, if any. */
public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Stand-in: set by the server when it starts (null when it stops). */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
