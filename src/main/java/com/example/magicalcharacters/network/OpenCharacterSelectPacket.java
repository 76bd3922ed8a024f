/*
 * Server-to-client signal with no payload that makes the client open its character picker. The
 * unit codec writes no bytes and decodes to one shared instance, and the handler defers opening
 * the screen to the client's main thread.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.gui.CharacterSelectScreen;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: open the character picker, for a player who has not chosen yet. */
public record OpenCharacterSelectPacket() implements CustomPacketPayload {

    /**
     * The receiving side uses this id to pick the codec and handler, so it must be the same on
     * client and server.
     */
    public static final CustomPacketPayload.Type<OpenCharacterSelectPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "open_character_select"));

    public static final StreamCodec<ByteBuf, OpenCharacterSelectPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenCharacterSelectPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenCharacterSelectPacket packet, IPayloadContext ctx) {
        // The screen is opened from queued work on the client main thread, not directly on the
        // network thread that delivered the packet.
        ctx.enqueueWork(CharacterSelectScreen::open);
    }
}
