/*
 * Carries one boolean from server to client telling it whether the Spirit Crusher captured state
 * is on. The handler queues the update onto the client thread and passes it, together with the
 * Minecraft client instance, to SpiritCrusherClientState.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.SpiritCrusherClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: Spirit Crusher captured state changed. */
public record SpiritCrusherCapturePacket(boolean active) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpiritCrusherCapturePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_capture"));

    /**
     * The wire format is a single boolean, active.
     */
    public static final StreamCodec<ByteBuf, SpiritCrusherCapturePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SpiritCrusherCapturePacket::active,
                    SpiritCrusherCapturePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SpiritCrusherCapturePacket packet, IPayloadContext ctx) {
        // The registered handler calls handle with the raw context, so this enqueueWork is what
        // moves the state change onto the client's main thread.
        ctx.enqueueWork(() ->
                SpiritCrusherClientState.setCaptured(Minecraft.getInstance(), packet.active()));
    }
}
