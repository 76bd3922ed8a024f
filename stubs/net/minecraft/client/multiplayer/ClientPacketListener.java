// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The client's end of the connection; payloads go straight to the server's handlers. */
public class ClientPacketListener {
    public void send(CustomPacketPayload payload) {
        NetworkRegistry.sendToServer(payload);
    }
}
