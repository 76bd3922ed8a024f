// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows: the player on this side of the connection, and the game's work queue. */
public interface IPayloadContext {
    /** On the server the sending ServerPlayer, on the client the local player. */
    Player player();

    /** Runs the work on the game thread; the stand-in has one thread, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
